// Stand-in for Minecraft: only what this mod calls, kept plain. The vanilla armour materials the mod names.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    IRON
}

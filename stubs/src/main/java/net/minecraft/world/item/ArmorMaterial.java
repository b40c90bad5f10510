// Stand-in for Minecraft: only what this mod calls, kept plain. What an armour piece is made of.
package net.minecraft.world.item;

public interface ArmorMaterial {
}

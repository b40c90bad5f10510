// Stand-in for Minecraft: only what this mod calls, kept plain. Handed to an item's tooltip code (the mod never reads it).
package net.minecraft.world.item;

public interface TooltipFlag {
}

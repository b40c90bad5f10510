// Stand-in for Minecraft: only what this mod calls, kept plain. Whether advanced tooltips are on.
package net.minecraft.world.item;

public interface TooltipFlag {
}

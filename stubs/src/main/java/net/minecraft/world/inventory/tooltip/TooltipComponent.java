// Stand-in for Minecraft: only what this mod calls, kept plain. Extra tooltip content an item may show.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}

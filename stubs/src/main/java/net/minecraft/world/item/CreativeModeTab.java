// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.item;

public class CreativeModeTab {
}

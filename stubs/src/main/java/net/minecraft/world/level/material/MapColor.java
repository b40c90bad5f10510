// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.material;

public class MapColor {
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283784_ = new MapColor();
    public static final MapColor f_283906_ = new MapColor();
}

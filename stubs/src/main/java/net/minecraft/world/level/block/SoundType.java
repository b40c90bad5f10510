// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType("f_56742_");
    public static final SoundType f_56743_ = new SoundType("f_56743_");
    public static final SoundType f_56750_ = new SoundType("f_56750_");
    private final String name;
    public SoundType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}

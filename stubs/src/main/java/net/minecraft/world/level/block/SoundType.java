// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType f_56742_ = new SoundType("f_56742_");
    public static final SoundType f_56743_ = new SoundType("f_56743_");
    public static final SoundType f_56750_ = new SoundType("f_56750_");
    private final String name;
    private final net.minecraft.sounds.SoundEvent sound56775;
    public SoundType(String name) { this.name = name; sound56775 = net.minecraft.sounds.SoundEvent.m_262824_(new net.minecraft.resources.ResourceLocation("minecraft", name + "/m_56775_")); }
    /** One of the type's sounds; the mod names it only by this method, so its id is the type's name and the method's. */
    public net.minecraft.sounds.SoundEvent m_56775_() { return sound56775; }
    @Override public String toString() { return name; }
}

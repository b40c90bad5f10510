// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long v) { super(TAG_LONG, v); }
    public static LongTag m_128882_(long v) { return new LongTag(v); }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.core;

public class SectionPos {
    /** The 16-block section (or chunk) coordinate holding a block coordinate. */
    public static int m_123171_(int blockCoord) { return blockCoord >> 4; }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.vertex;

/** Draws a finished buffer with the current shader; counts the draws (no GPU here). */
public class BufferUploader {
    private static int draws;

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { draws++; }

    public static int standInDraws() { return draws; }
}

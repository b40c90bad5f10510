// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.pipeline;

/** A frame buffer of some size with a colour texture id; nothing is drawn into it. */
public abstract class RenderTarget {
    private static int nextTextureId = 1;

    public int f_83915_;   // width
    public int f_83916_;   // height
    private final int colorTexture = nextTextureId++;

    protected RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }

    public void m_83947_(boolean setViewport) { }                          // bind for writing
    public void m_83954_(boolean clearError) { }                           // clear
    public int m_83975_() { return colorTexture; }                         // colour texture id
    public void m_83930_() { }                                             // destroy buffers
}

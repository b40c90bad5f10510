// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.pipeline;

/** An off-screen render target. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) { super(width, height); }
}

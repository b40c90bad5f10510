// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (hurt flash); no texture here. */
public class OverlayTexture {
    public static final int f_118083_ = 0;   // no overlay
}

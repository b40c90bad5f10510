// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/** Render state calls; there is no GPU here, so they do nothing. */
public class RenderSystem {
    public static void setShaderColor(float r, float g, float b, float a) { }
    public static void enableBlend() { }
    public static void disableBlend() { }
    public static void defaultBlendFunc() { }
    public static void depthMask(boolean write) { }
    public static void enableDepthTest() { }
    public static void disableDepthTest() { }
    public static void setShader(Supplier<ShaderInstance> shader) { }
    public static void setShaderTexture(int unit, int textureId) { }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

/** Draws the world; nothing is drawn, the frames and full reloads are counted. */
public class LevelRenderer {
    private int frames, reloads;

    public void renderLevel(PoseStack pose, float partialTick, long nanos, boolean renderOutline, Camera camera,
            GameRenderer gameRenderer, LightTexture light, Vec3 cameraPos) {
        frames++;
    }

    public void m_109818_() { reloads++; }   // everything changed: rebuild all chunks

    public int standInFrames() { return frames; }
    public int standInReloads() { return reloads; }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

/** Draws the world; nothing is drawn, the frames and full reloads are counted; the named stages are posted for mods. */
public class LevelRenderer {
    private int frames, reloads;

    public void renderLevel(PoseStack pose, float partialTick, long nanos, boolean renderOutline, Camera camera,
            GameRenderer gameRenderer, LightTexture light, Vec3 cameraPos) {
        frames++;
        var window = net.minecraft.client.Minecraft.m_91087_().m_91268_();
        org.joml.Matrix4f projection = new org.joml.Matrix4f().perspective((float) Math.toRadians(gameRenderer.standInFov()),
                (float) window.m_85445_() / window.m_85446_(), 0.05F, 1024.0F);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLevelStageEvent(
                net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES, camera, projection));
    }

    public void m_109818_() { reloads++; }   // everything changed: rebuild all chunks

    public int standInFrames() { return frames; }
    public int standInReloads() { return reloads; }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import org.joml.Matrix4f;

/** Draws the world; nothing is drawn, the frames and full reloads are counted; the named stages are posted for mods. */
public class LevelRenderer {
    private int frames, reloads;

    public void m_109599_(PoseStack pose, float partialTick, long nanos, boolean renderOutline, Camera camera,
            GameRenderer gameRenderer, LightTexture light, Matrix4f projection) {   // render the level
        frames++;
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLevelStageEvent(
                net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES, camera, projection));
    }

    public void m_109818_() { reloads++; }   // everything changed: rebuild all chunks

    public int standInFrames() { return frames; }
    public int standInReloads() { return reloads; }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Renders a frame: sets up the camera, then has the level renderer draw; keeps the post effect in use. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera f_109054_ = new Camera();   // main camera
    private final LightTexture lightTexture = new LightTexture();
    private ResourceLocation effect;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera m_109153_() { return f_109054_; }

    public void m_109128_(ResourceLocation postEffect) { effect = postEffect; }   // load post effect

    public void m_109086_() { effect = null; }   // shut the post effect down

    /** The camera entity changed: no entity here has its own post effect, so the effect stops. */
    public void m_109106_(Entity entity) { m_109086_(); }

    public ResourceLocation standInEffect() { return effect; }

    /** The game's field of view (degrees) before Forge's ComputeFov event lets mods change it. */
    public static final double BASE_FOV = 70.0;
    private double fov = BASE_FOV;
    /** The field of view of the last frame, as the ComputeFov listeners left it. */
    public double standInFov() { return fov; }

    public void m_109089_(float partialTick, long nanos, PoseStack pose) {   // render the level
        Entity viewer = minecraft.m_91288_() != null ? minecraft.m_91288_() : minecraft.f_91074_;
        if (viewer == null) return;
        CameraType type = minecraft.f_91066_.m_92176_();
        f_109054_.m_90575_(minecraft.f_91073_, viewer, !type.m_90612_(), type == CameraType.THIRD_PERSON_FRONT, partialTick);
        net.minecraftforge.client.event.ViewportEvent.ComputeFov fovEvent = new net.minecraftforge.client.event.ViewportEvent.ComputeFov(BASE_FOV);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getFOV();
        var window = minecraft.m_91268_();
        org.joml.Matrix4f projection = new org.joml.Matrix4f().perspective((float) Math.toRadians(fov),
                (float) window.m_85445_() / window.m_85446_(), 0.05F, 1024.0F);
        minecraft.f_91060_.m_109599_(pose, partialTick, nanos, false, f_109054_, this, lightTexture, projection);
    }
}

/*
 * Draws a TV-screen effect over the game view while an RS camera view, a TV missile view or SOFLAM
 * scoping is active, hooked into the GUI overlay pass. On one chosen overlay per frame it renders
 * the main framebuffer through RS_TV_SCREEN into a static off-screen target, then copies that
 * target back into the main framebuffer with RS_BLIT, so overlays drawn afterwards sit on top. The
 * off-screen target is rebuilt whenever the main framebuffer size changes.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.SoflamHudClient;
import com.weldaTo.compat.tvmissile.TvMissileClientState;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public final class RsCameraTvFxPass {
    private RsCameraTvFxPass() {}

    // Render between vanilla GUI layers:
    // - While scoping, draw TV before hotbar (hotbar on top).
    // - Otherwise (viewing camera/TV missile), draw TV before crosshair (crosshair on top).

    private static RenderTarget swap;
    /**
     * When true, the effect also turns on whenever mc.m_91288_() is an RsRemoteCameraEntity, even
     * if no client view state reports viewing.
     */
    private static final boolean ENABLE_MANUAL_FX_FALLBACK = true;

    private static final boolean DEBUG_LABEL = false;

    /**
     * LOWEST priority with receiveCanceled runs this after other handlers and even when one of
     * them cancelled the overlay.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!isFxActive()) return;

        // Only run once per frame, right before vanilla crosshair/hotbar.
        try {
            if (event.getOverlay() == null) return;
            // Scoping hooks the hotbar, otherwise the crosshair, so the pass runs once per frame;
            // any exception in this check skips the frame.
            var hook = SoflamHudClient.isScoping()
                    ? VanillaGuiOverlay.HOTBAR
                    : VanillaGuiOverlay.CROSSHAIR;
            if (!event.getOverlay().id().equals(hook.id())) return;
        } catch (Throwable ignored) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;

        ShaderInstance tv = RsCameraTvShaders.RS_TV_SCREEN;
        ShaderInstance blit = RsCameraTvShaders.RS_BLIT;
        if (tv == null || blit == null) return;

        RenderTarget main = mc.m_91385_();
        // A zero-sized main framebuffer would give an empty swap target, so the pass stops.
        if (main == null || main.f_83915_ <= 0 || main.f_83916_ <= 0) return;

        ensureSwap(main.f_83915_, main.f_83916_);
        if (swap == null) return;

        // Depth test and writes are off so the fullscreen quads neither fail against nor overwrite
        // scene depth; both are switched back on at the end.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // 1) render effect into swap
        swap.m_83947_(true);
        swap.m_83954_(Minecraft.f_91002_);

        RenderSystem.setShader(() -> tv);
        RenderSystem.setShaderTexture(0, main.m_83975_());
        // The level counter wraps at 24000 before dividing by 20: counter 24010 with m_91296_() at
        // 0.5 gives (10 + 0.5) / 20 = 0.525.
        float timeSeconds = ((mc.f_91073_.m_46467_() % 24000L) + mc.m_91296_()) / 20.0f;
        setUniform2f(tv, "InSize", main.f_83915_, main.f_83916_);
        setUniform1f(tv, "Time", timeSeconds);
        // Effect strengths are fixed and set every frame.
        setUniform1f(tv, "distortion", 0.35f);
        setUniform1f(tv, "scanlineStrength", 1.0f);
        setUniform1f(tv, "noiseStrength", 0.65f);
        setUniform1f(tv, "chromaAberration", 0.012f);
        setUniform1f(tv, "vignetteStrength", 0.85f);
        drawFullscreenQuad();

        // 2) blit swap back into main (so later overlays like the hotbar draw on top)
        main.m_83947_(true);
        RenderSystem.setShader(() -> blit);
        RenderSystem.setShaderTexture(0, swap.m_83975_());
        drawFullscreenQuad();

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    @SubscribeEvent
    public static void onOverlayPost(RenderGuiOverlayEvent.Post event) {
    }

    private static boolean isFxActive() {
        try {
            // Checks short-circuit in order; any exception counts as inactive, so the pass is
            // skipped rather than failing the frame.
            return RsCameraClientState.isViewing()
                    || TvMissileClientState.isViewing()
                    || SoflamHudClient.isScoping()
                    || (ENABLE_MANUAL_FX_FALLBACK && Minecraft.m_91087_() != null
                    && Minecraft.m_91087_().m_91288_() instanceof RsRemoteCameraEntity);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Replaces swap only when its size differs from the requested size, calling m_83930_ on the
     * old one first.
     */
    private static void ensureSwap(int w, int h) {
        if (w <= 0 || h <= 0) return;
        if (swap == null || swap.f_83915_ != w || swap.f_83916_ != h) {
            if (swap != null) swap.m_83930_();
            swap = new TextureTarget(w, h, false, Minecraft.f_91002_);
        }
    }

    /**
     * A uniform the shader lacks, or an exception, is skipped so rendering continues.
     */
    private static void setUniform1f(ShaderInstance shader, String name, float v) {
        try {
            Uniform u = shader.m_173348_(name);
            if (u != null) u.m_5985_(v);
        } catch (Throwable ignored) {}
    }

    private static void setUniform2f(ShaderInstance shader, String name, float a, float b) {
        try {
            Uniform u = shader.m_173348_(name);
            if (u != null) u.m_7971_(a, b);
        } catch (Throwable ignored) {}
    }

    private static void drawFullscreenQuad() {
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Corners span -1 to 1 with UVs 0 to 1, y = 1 paired with v = 1, mapping the texture once
        // without flipping.
        bb.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
        bb.m_5483_( 1, 1, 0).m_7421_(1, 1).m_5752_();
        bb.m_5483_( 1,-1, 0).m_7421_(1, 0).m_5752_();
        bb.m_5483_(-1,-1, 0).m_7421_(0, 0).m_5752_();
        BufferUploader.m_231202_(bb.m_231175_());
    }
}

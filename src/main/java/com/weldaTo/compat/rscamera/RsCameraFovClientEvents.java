/*
 * Narrows the field of view on the client while a spectator view is active. A TV-missile view
 * scales the FOV by a fixed factor and returns first, so it takes priority over camera zoom.
 * Otherwise, a zoomed RS camera view divides the FOV by the magnification that the HUD prints.
 * Both paths are skipped when mc.f_91074_ is null or the m_90612_ check fails.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.tvmissile.TvMissileClientState;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side FOV tweaks for special spectator views. */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class RsCameraFovClientEvents {

    private static final float TV_MISSILE_FOV_MULT = 0.82f;

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (!mc.f_91066_.m_92176_().m_90612_()) return;

        if (TvMissileClientState.isViewing()) {
            // For example, a 70° FOV becomes 70 × 0.82 = 57.4°.
            event.setFOV(event.getFOV() * TV_MISSILE_FOV_MULT);
            return;
        }

        if (!RsCameraClientState.isViewing()
                || !RsCameraClientState.canUseZoom()
                || !RsCameraClientState.isZoomed()) {
            return;
        }
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        double zoom = RsCameraHudClient.zoomFramelineMagnification(sw, sh);
        // Using the same magnification as the HUD label keeps the on-screen "ZOOM" value and the
        // optical zoom in step; on a 480×270 screen the zoom is 2.33, so 70° becomes about 30°.
        event.setFOV(event.getFOV() / Math.max(1.0, zoom));
    }
}

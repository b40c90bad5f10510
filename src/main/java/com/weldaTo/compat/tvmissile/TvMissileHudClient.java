/*
 * Draws the client HUD while the player watches through a guided missile, using the flags and fuel
 * value read from TvMissileClientState. In the Pre phase it cancels every overlay while the
 * disconnect static is active, and otherwise only the vanilla crosshair while viewing. In the Post
 * phase it waits for the hotbar overlay, then draws corner brackets and a gapped cross around the
 * screen center, plus a fuel line when the state says fuel is shown.
 */
package com.weldaTo.compat.tvmissile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public final class TvMissileHudClient {
    /**
     * Thickness of the corner bracket bars; the center cross is drawn 2 pixels wide through its
     * own ±1 offsets.
     */
    private static final int LINE_THICK = 2;
    private static final int HUD_COLOR = 0xFFFFFFFF;
    /**
     * ARGB white with alpha 0xE6 (230 of 255), so the lines and text are slightly translucent.
     */
    private static final int HUD_COLOR_DIM = 0xE6FFFFFF;

    private TvMissileHudClient() {}

    @SubscribeEvent
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // While the static plays, every overlay is canceled, not just the crosshair.
        if (TvMissileClientState.isDisconnectStaticActive()) {
            event.setCanceled(true);
            return;
        }
        if (!TvMissileClientState.isViewing()) {
            return;
        }
        // Any failure reading the overlay id is swallowed, leaving the crosshair visible instead
        // of breaking rendering.
        try {
            if (event.getOverlay() != null && event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) {
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onOverlayPost(RenderGuiOverlayEvent.Post event) {
            // Draw our HUD once, at the hotbar element
            try {
                // Post fires once per overlay; drawing only after the hotbar makes the HUD appear
                // once per frame.
                if (event.getOverlay() == null) return;
                if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
            } catch (Throwable ignored) { return; }
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91074_ == null) return;
            GuiGraphics gg = event.getGuiGraphics();
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        if (TvMissileClientState.isDisconnectStaticActive()) {
            return;
        }

        if (!TvMissileClientState.isViewing()) {
            return;
        }
        // The HUD is also skipped unless this client-options check passes.
        if (!mc.f_91066_.m_92176_().m_90612_()) {
            return;
        }

        int cx = sw / 2;
        int cy = sh / 2;

        // Thin bright corner brackets and a center cross.
        drawCornerReticle(gg, cx, cy);
        if (TvMissileClientState.showsFuel()) {
            drawFuelReadout(gg, mc, cx, cy);
        }
    }

    private static void drawCornerReticle(GuiGraphics gg, int cx, int cy) {
        // With a center of (160, 120), the brackets sit at x 65 and 255 and y 62 and 178; each
        // corner is two bars 16 long and LINE_THICK thick.
        int halfW = 95;
        int halfH = 58;
        int cornerLen = 16;
        int left = cx - halfW;
        int right = cx + halfW;
        int top = cy - halfH;
        int bottom = cy + halfH;

        // Top-left
        fill(gg, left, top, left + cornerLen, top + LINE_THICK);
        fill(gg, left, top, left + LINE_THICK, top + cornerLen);
        // Top-right
        fill(gg, right - cornerLen, top, right, top + LINE_THICK);
        fill(gg, right - LINE_THICK, top, right, top + cornerLen);
        // Bottom-left
        fill(gg, left, bottom - LINE_THICK, left + cornerLen, bottom);
        fill(gg, left, bottom - cornerLen, left + LINE_THICK, bottom);
        // Bottom-right
        fill(gg, right - cornerLen, bottom - LINE_THICK, right, bottom);
        fill(gg, right - LINE_THICK, bottom - cornerLen, right, bottom);

        // center cross with a gap in the middle
        int armLen = 28;
        int gap = 4;
        fill(gg, cx - armLen, cy - 1, cx - gap, cy + 1);
        fill(gg, cx + gap, cy - 1, cx + armLen, cy + 1);
        fill(gg, cx - 1, cy - armLen, cx + 1, cy - gap);
        fill(gg, cx - 1, cy + gap, cx + 1, cy + armLen);
    }

    private static void drawFuelReadout(GuiGraphics gg, Minecraft mc, int cx, int cy) {
        String text = "FUEL " + TvMissileClientState.getFuelPercent() + "%";
        // 68 below center puts the text 10 pixels under the bottom brackets at cy + 58.
        int y = cy + 68;
        // Subtracting half the font width of the text centers it on cx.
        gg.m_280056_(mc.f_91062_, text, cx - mc.f_91062_.m_92895_(text) / 2, y, HUD_COLOR_DIM, false);
    }

    private static void fill(GuiGraphics gg, int x1, int y1, int x2, int y2) {
        gg.m_280509_(x1, y1, x2, y2, HUD_COLOR_DIM);
    }
}

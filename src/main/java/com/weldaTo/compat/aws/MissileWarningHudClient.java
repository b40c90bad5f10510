/*
 * Keeps the client-side missile warning HUD state for one control position and draws it. tick
 * requests a fresh snapshot from the server every 5 ticks and blanks the snapshot when no update
 * has arrived for more than 25 ticks; update accepts server replies only for the active position.
 * renderHud blinks a warning text whose wording, colour and blink rate depend on the snapshot's
 * urgency.
 */
package com.weldaTo.compat.aws;

import com.weldaTo.compat.ModNetworking;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;

public final class MissileWarningHudClient {
    /**
     * Ticks between snapshot requests sent to the server.
     */
    private static final int UPDATE_INTERVAL_TICKS = 5;
    /**
     * A snapshot older than this many ticks is replaced by an empty one.
     */
    private static final long STALE_TICKS = 25L;

    private static BlockPos activeControlPos = null;
    private static MissileWarningHudSnapshot snapshot = MissileWarningHudSnapshot.none();

    private static long lastRequestTick = -9999L;
    private static long lastUpdateTick = -9999L;

    private MissileWarningHudClient() {}

    public static void tick(Minecraft mc, BlockPos controlPos) {
        if (mc == null || mc.f_91073_ == null || controlPos == null) {
            clear();
            return;
        }

        // Switching to another control position discards the old snapshot and timers so a request
        // goes out on this tick.
        if (!controlPos.equals(activeControlPos)) {
            activeControlPos = controlPos.m_7949_();
            snapshot = MissileWarningHudSnapshot.none();
            lastRequestTick = -9999L;
            lastUpdateTick = -9999L;
        }

        long gt = mc.f_91073_.m_46467_();
        if (gt - lastRequestTick >= UPDATE_INTERVAL_TICKS) {
            ModNetworking.INSTANCE.sendToServer(new RequestMissileWarningHudSnapshotC2SPacket(activeControlPos));
            lastRequestTick = gt;
        }

        // With no update in over 25 ticks the HUD goes blank, e.g. last update at 100, blank from
        // 126.
        if (gt - lastUpdateTick > STALE_TICKS) {
            snapshot = MissileWarningHudSnapshot.none();
        }
    }

    public static void update(BlockPos controlPos, MissileWarningHudSnapshot incoming) {
        Minecraft mc = Minecraft.m_91087_();
        if (controlPos == null || incoming == null) return;
        // Replies for a position other than the active one are ignored.
        if (activeControlPos != null && !activeControlPos.equals(controlPos)) return;

        activeControlPos = controlPos.m_7949_();
        snapshot = incoming;
        if (mc.f_91073_ != null) lastUpdateTick = mc.f_91073_.m_46467_();
    }

    public static void clear() {
        activeControlPos = null;
        snapshot = MissileWarningHudSnapshot.none();
        lastRequestTick = -9999L;
        lastUpdateTick = -9999L;
    }

    public static void renderHud(GuiGraphics gg, Font font, int screenWidth, int hudColor) {
        Minecraft mc = Minecraft.m_91087_();
        if (gg == null || font == null || mc.f_91073_ == null) return;
        if (snapshot == null || !snapshot.active()) return;

        long tick = mc.f_91073_.m_46467_();
        int urgency = snapshot.urgency();
        // Urgency 3 or more blinks on 3 of every 6 ticks, lower urgency on 6 of every 12; at tick
        // 100 high urgency is hidden, since 100 % 6 = 4.
        int period = urgency >= 3 ? 6 : 12;
        int onTicks = urgency >= 3 ? 3 : 6;
        if ((tick % period) >= onTicks) return;

        String main = urgency >= 3 ? "MISSILE" : "RADAR MISSILE";
        // A distance of zero or less shows no second line.
        String sub = snapshot.distance() > 0 ? String.format(Locale.ROOT, "%.0f m", snapshot.distance()) : "";

        int color = urgency >= 3 ? 0xFFFF3030 : 0xFFFFB000;
        int shadow = urgency >= 3 ? 0xFF320000 : 0xFF2A1600;

        int y = 30;
        drawCenteredScaled(gg, font, main, screenWidth / 2, y, 1.65F, color, shadow);
        if (!sub.isBlank()) {
            drawCenteredScaled(gg, font, sub, screenWidth / 2, y + 18, 1.0F, color, shadow);
        }
    }

    private static void drawCenteredScaled(GuiGraphics gg, Font font, String text,
                                           int cx, int y,
                                           float scale, int color, int shadowColor) {
        PoseStack pose = gg.m_280168_();
        pose.m_85836_();
        pose.m_85837_(cx, y, 0.0);
        pose.m_85841_(scale, scale, 1.0F);
        int w = font.m_92895_(text);
        // Translating to cx and drawing from minus half the text width centres the text; the
        // shadow copy is drawn one unit right and down before the main text.
        int x = -w / 2;
        gg.m_280056_(font, text, x + 1, 1, shadowColor, false);
        gg.m_280056_(font, text, x, 0, color, true);
        pose.m_85849_();
    }
}

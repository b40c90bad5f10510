/*
 * Keeps the client side of the small-radar HUD. tick follows a given control position, sends a
 * snapshot request every few ticks and blanks stale data. update stores each reply that matches
 * the followed position, and renderHud draws the latest snapshot in a bottom-right panel. The four
 * static fields are shared across these calls, and clear resets them whenever the radar screens
 * are hidden, the world is missing or no control is given. Targets are projected into a 90° cone
 * around the snapshot's forward vector.
 */
package com.weldaTo.compat.radar;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.config.WariumTacticsClientConfig;
import com.mojang.blaze3d.platform.Window;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;

/**
 * Compact HUD for SmallRadar: a 90° scope and the current target readout,
 * drawn in the bottom-right corner of the screen.
 */
public final class SmallRadarHudClient {
    /**
     * Panel size in GUI units; with the 12-unit margin, a 320-wide screen places the panel from x
     * 160 to x 308.
     */
    private static final int PANEL_WIDTH = 148;
    private static final int PANEL_HEIGHT = 158;
    /**
     * Scope radius; with the scope centre at top + 104, the outer ring peaks at top + 38, below
     * both header lines.
     */
    private static final int MAP_RADIUS = 66;
    private static final int SCREEN_MARGIN = 12;
    /**
     * A request goes out once this many ticks have passed since the last one, which gives about
     * four requests per 20 ticks.
     */
    private static final int UPDATE_INTERVAL_TICKS = 5;

    private static BlockPos activeControlPos;

    private static ModularRadarSnapshot snapshot = ModularRadarSnapshot.empty(null);
    /**
     * The -9999 start values make the first tick after a reset send a request immediately.
     */
    private static long lastRequestTick = -9999L;
    private static long lastUpdateTick = -9999L;

    private SmallRadarHudClient() {
    }

    public static void tick(Minecraft mc, BlockPos controlPos) {
        if (!RadarDisplayToggleClient.isRadarScreensVisible()) {
            clear();
            return;
        }
        if (mc == null || mc.f_91073_ == null || controlPos == null) {
            clear();
            return;
        }

        // Switching control drops the old snapshot and resets both timers, so the previous
        // control's targets are not shown and a request goes out on this same tick.
        if (!controlPos.equals(activeControlPos)) {
            activeControlPos = controlPos.m_7949_();
            snapshot = ModularRadarSnapshot.empty(controlPos);
            lastRequestTick = -9999L;
            lastUpdateTick = -9999L;
        }

        long gt = mc.f_91073_.m_46467_();
        if (gt - lastRequestTick >= UPDATE_INTERVAL_TICKS) {
            ModNetworking.INSTANCE.sendToServer(new RequestSmallRadarHudSnapshotC2SPacket(activeControlPos));
            lastRequestTick = gt;
        }

        // Stop showing stale targets when no update has arrived for roughly two seconds.
        if (gt - lastUpdateTick > 40L) {
            // The empty snapshot keeps activeControlPos, so a late reply for this control can
            // still restore the display.
            snapshot = ModularRadarSnapshot.empty(activeControlPos);
        }
    }

    public static void update(BlockPos controlPos, ModularRadarSnapshot incoming) {
        if (!RadarDisplayToggleClient.isRadarScreensVisible()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (incoming == null || controlPos == null) {
            return;
        }
        // Replies for another control are dropped; after clear the position is null, so the next
        // reply for any control is accepted and becomes the followed one.
        if (activeControlPos != null && !activeControlPos.equals(controlPos)) {
            return;
        }
        activeControlPos = controlPos.m_7949_();
        snapshot = incoming;
        if (mc != null && mc.f_91073_ != null) {
            lastUpdateTick = mc.f_91073_.m_46467_();
        }
    }

    public static void clear() {
        activeControlPos = null;
        snapshot = ModularRadarSnapshot.empty(null);
        lastRequestTick = -9999L;
        lastUpdateTick = -9999L;
    }

    public static void renderHud(GuiGraphics gg, Font font, int screenWidth, int screenHeight, int hudColor) {
        if (!RadarDisplayToggleClient.isRadarScreensVisible()) {
            return;
        }
        // Nothing is drawn unless the snapshot reports both validRadar and functional.
        if (gg == null || font == null || snapshot == null || !snapshot.validRadar() || !snapshot.functional()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        Window window = mc == null ? null : mc.m_91268_();
        int forcedScale = WariumTacticsClientConfig.RADAR_HUD_GUI_SCALE.get();
        double minecraftScale = window == null ? 0.0 : window.m_85449_();
        // A positive configured scale replaces the game's GUI scale. With config 2 and game scale
        // 4, poseScale is 0.5, so the layout runs on a virtual screen twice as large and is then
        // drawn at half size, keeping the panel in its corner.
        if (forcedScale > 0 && minecraftScale > 0.0) {
            double poseScale = forcedScale / minecraftScale;
            if (Math.abs(poseScale - 1.0) > 0.0001) {
                int virtualWidth = Math.max(1, (int) Math.ceil(screenWidth / poseScale));
                int virtualHeight = Math.max(1, (int) Math.ceil(screenHeight / poseScale));
                gg.m_280168_().m_85836_();
                gg.m_280168_().m_85841_((float) poseScale, (float) poseScale, 1.0F);
                renderHudUnscaled(gg, font, virtualWidth, virtualHeight, hudColor);
                gg.m_280168_().m_85849_();
                return;
            }
        }

        renderHudUnscaled(gg, font, screenWidth, screenHeight, hudColor);
    }

    private static void renderHudUnscaled(GuiGraphics gg, Font font, int screenWidth, int screenHeight, int hudColor) {
        // Math.max keeps the panel at least 12 units from the left and top edges on screens too
        // small for it, so it overflows right or down instead.
        int left = Math.max(SCREEN_MARGIN, screenWidth - PANEL_WIDTH - SCREEN_MARGIN);
        int top = Math.max(SCREEN_MARGIN, screenHeight - PANEL_HEIGHT - SCREEN_MARGIN);
        int right = left + PANEL_WIDTH;
        int bottom = top + PANEL_HEIGHT;
        int cx = left + PANEL_WIDTH / 2;
        // The centre sits 104 below the panel top, so the 66-unit cone fits under the header and
        // the readout at top + 124 starts 20 units below it.
        int cy = top + 104;

        gg.m_280509_(left, top, right, bottom, 0xAA07110C);
        gg.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, hudColor);
        gg.m_280056_(font, "NOSE RADAR", left + 8, top + 7, hudColor, true);
        gg.m_280056_(font, "90° / 2.0 km", left + 8, top + 18, 0xFFB5FFD0, false);

        renderScope(gg, font, cx, cy);
        renderTargetReadout(gg, font, left + 8, top + 124, hudColor);
    }

    private static void renderScope(GuiGraphics gg, Font font, int cx, int cy) {
        // 90° cone rings and guide rays.
        drawConeArcApprox(gg, cx, cy, MAP_RADIUS, 0xFF1C8F45);
        // The inner rings round to 44 and 22 units, at two thirds and one third of the range.
        drawConeArcApprox(gg, cx, cy, (int) Math.round(MAP_RADIUS * 0.667), 0xFF115E31);
        drawConeArcApprox(gg, cx, cy, (int) Math.round(MAP_RADIUS * 0.333), 0xFF0D4626);

        // 66 × 0.707 (about cos 45°) rounds to 47 on each axis, so the side rays land on the 45°
        // ends of the arcs.
        int sideX = (int) Math.round(MAP_RADIUS * 0.707);
        int sideY = (int) Math.round(MAP_RADIUS * 0.707);
        drawLine(gg, cx, cy, cx - sideX, cy - sideY, 0xFF0E5F2E);
        drawLine(gg, cx, cy, cx + sideX, cy - sideY, 0xFF0E5F2E);
        gg.m_280315_(cx, cy - MAP_RADIUS, cy, 0xFF0E5F2E);

        gg.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, 0xFF2AFF7A);

        double range = Math.max(1.0, snapshot.range());
        double fx = snapshot.forwardX();
        double fz = snapshot.forwardZ();
        double fLen = Math.sqrt(fx * fx + fz * fz);
        // A zero forward vector falls back to (0, -1); otherwise it is normalised, so ahead and
        // right below come out in world distance.
        if (fLen < 1.0E-6) {
            fx = 0.0;
            fz = -1.0;
        } else {
            fx /= fLen;
            fz /= fLen;
        }
        // Right is forward turned a quarter turn: forward (0, -1) gives right (1, 0).
        double rightX = -fz;
        double rightZ = fx;

        for (RadarTargetSnapshot target : snapshot.targets()) {
            double ahead = (target.relX() * fx) + (target.relZ() * fz);
            double right = (target.relX() * rightX) + (target.relZ() * rightZ);
            // Keeps only targets in front and within 45° either side; |right| > ahead means the
            // bearing lies past the cone edge.
            if (ahead <= 0.0 || Math.abs(right) > ahead) {
                continue;
            }

            // With range 2000, a target 200 ahead and 100 to the right scales to 6.6 up and 3.3
            // right, and is drawn at cx + 3, cy - 7.
            double scaledRight = (right / range) * MAP_RADIUS;
            double scaledAhead = (ahead / range) * MAP_RADIUS;
            double scaledLen = Math.sqrt((scaledRight * scaledRight) + (scaledAhead * scaledAhead));
            // Targets beyond range are pulled onto the outer ring along the same bearing instead
            // of being dropped.
            if (scaledLen > MAP_RADIUS && scaledLen > 1.0E-6) {
                double clampScale = MAP_RADIUS / scaledLen;
                scaledRight *= clampScale;
                scaledAhead *= clampScale;
            }

            int px = cx + (int) Math.round(scaledRight);
            int py = cy - (int) Math.round(scaledAhead);
            // The selected target gets a radius-4 disc; others get a 5 × 5 block plus a 7 × 7 box
            // drawn with m_280637_.
            if (target.selected()) {
                drawCircle(gg, px, py, 4, 0xFF339CFF, 0xFF001C44);
            } else {
                gg.m_280509_(px - 2, py - 2, px + 3, py + 3, 0xFF2AFF7A);
                gg.m_280637_(px - 3, py - 3, 7, 7, 0xFF001A08);
            }
        }
    }

    private static void renderTargetReadout(GuiGraphics gg, Font font, int x, int y, int hudColor) {
        RadarTargetSnapshot target = selectedOrNearestTarget();
        if (target == null) {
            gg.m_280056_(font, "NO LOCK", x, y, 0xFF6FBF84, false);
            return;
        }

        int labelColor = target.selected() ? 0xFF339CFF : hudColor;
        gg.m_280056_(font, "TGT " + target.slot() + (target.selected() ? " ACTIVE" : " LOCK"), x, y, labelColor, true);
        gg.m_280056_(font, "DST " + meters(target.distance()), x, y + 10, 0xFFB5FFD0, false);
        gg.m_280056_(font, String.format(Locale.ROOT, "REL %.1f  CLS %.1f", target.relativeSpeed(), target.closingSpeed()), x, y + 20, 0xFFB5FFD0, false);
    }

    private static RadarTargetSnapshot selectedOrNearestTarget() {
        RadarTargetSnapshot nearest = null;
        for (RadarTargetSnapshot target : snapshot.targets()) {
            if (target.selected()) {
                return target;
            }
            // The first selected target returns at once even if others are nearer; among the rest,
            // ties on distance keep the earlier one, and an empty list gives null.
            if (nearest == null || target.distance() < nearest.distance()) {
                nearest = target;
            }
        }
        return nearest;
    }

    private static String meters(double value) {
        // NaN, infinite, zero and negative values all print as 0 m. 1534 prints as 1.5 km, and
        // 999.6 prints as 1000 m because rounding happens after the km test. Locale.ROOT keeps a
        // dot as the decimal separator.
        if (!Double.isFinite(value) || value <= 0.0) {
            return "0 m";
        }
        if (value >= 1000.0) {
            return String.format(Locale.ROOT, "%.1f km", value / 1000.0);
        }
        return String.format(Locale.ROOT, "%.0f m", value);
    }

    private static void drawConeArcApprox(GuiGraphics gg, int cx, int cy, int radius, int color) {
        // Starts at 135° and steps one degree down to 45°, joining 90 short segments; y is
        // subtracted, so the arc lies above the centre.
        int prevX = cx + (int) Math.round(Math.cos(Math.toRadians(135.0)) * radius);
        int prevY = cy - (int) Math.round(Math.sin(Math.toRadians(135.0)) * radius);
        for (int a = 134; a >= 45; a--) {
            double rad = Math.toRadians(a);
            int x = cx + (int) Math.round(Math.cos(rad) * radius);
            int y = cy - (int) Math.round(Math.sin(rad) * radius);
            drawLine(gg, prevX, prevY, x, y, color);
            prevX = x;
            prevY = y;
        }
    }

    private static void drawCircle(GuiGraphics gg, int cx, int cy, int r, int fillColor, int outlineColor) {
        for (int dy = -r - 1; dy <= r + 1; dy++) {
            for (int dx = -r - 1; dx <= r + 1; dx++) {
                int d2 = dx * dx + dy * dy;
                // For r = 4, pixels with squared distance 9 to 25 become outline and only those
                // under 9 get the fill, because the outline test runs first.
                if (d2 <= (r + 1) * (r + 1) && d2 >= (r - 1) * (r - 1)) {
                    gg.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, outlineColor);
                } else if (d2 <= r * r) {
                    gg.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, fillColor);
                }
            }
        }
    }

    private static void drawDiamond(GuiGraphics gg, int cx, int cy, int r, int fillColor, int outlineColor) {
        drawLine(gg, cx, cy - r - 1, cx + r + 1, cy, outlineColor);
        drawLine(gg, cx + r + 1, cy, cx, cy + r + 1, outlineColor);
        drawLine(gg, cx, cy + r + 1, cx - r - 1, cy, outlineColor);
        drawLine(gg, cx - r - 1, cy, cx, cy - r - 1, outlineColor);
        for (int dy = -r; dy <= r; dy++) {
            int half = r - Math.abs(dy);
            gg.m_280656_(cx - half, cx + half, cy + dy, fillColor);
        }
    }

    /**
     * Integer Bresenham line that plots both endpoints; err tracks the offset from the ideal line,
     * and each step moves x, y or both.
     */
    private static void drawLine(GuiGraphics gg, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        int x = x0;
        int y = y0;
        while (true) {
            gg.m_280509_(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) {
                break;
            }
            int e2 = err * 2;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }
}

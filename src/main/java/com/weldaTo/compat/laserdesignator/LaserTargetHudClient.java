/*
 * Draws a bottom-right panel of laser targets from WeaponClientState.laserTargets, but only when
 * laserStrikeCapable is set and the list is not empty. Each target's relX/relZ offset is rotated
 * by the heading from VehicleHudState so that "ahead" points up the screen. The offset is then
 * scaled so DISPLAY_RANGE blocks span MAP_RADIUS pixels and drawn as a diamond. Below the map, the
 * slot and distance are printed for the flagged selected target, or for the first target if none
 * is flagged.
 */
package com.weldaTo.compat.laserdesignator;

import com.weldaTo.compat.hud.VehicleHudState;
import com.weldaTo.compat.weapon.WeaponClientState;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class LaserTargetHudClient {
    private static final int PANEL_WIDTH = 148;
    private static final int PANEL_HEIGHT = 158;
    private static final int MAP_RADIUS = 66;
    private static final int SCREEN_MARGIN = 12;
    /**
     * With these constants, 2400 blocks map to 66 pixels, about 0.0275 pixels per block.
     */
    private static final double DISPLAY_RANGE = 2400.0D;

    private LaserTargetHudClient() {}

    public static void renderHud(GuiGraphics gg, Font font, int screenWidth, int screenHeight, int hudColor) {
        if (gg == null || font == null || !WeaponClientState.laserStrikeCapable) {
            return;
        }
        List<LaserTargetHudSnapshot> targets = WeaponClientState.laserTargets;
        if (targets == null || targets.isEmpty()) {
            return;
        }

        // Anchors the panel to the bottom-right corner, but never closer than SCREEN_MARGIN to the
        // top or left edge. On an 854x480 screen, left is 854-148-12 = 694 and top is 480-158-12 =
        // 310.
        int left = Math.max(SCREEN_MARGIN, screenWidth - PANEL_WIDTH - SCREEN_MARGIN);
        int top = Math.max(SCREEN_MARGIN, screenHeight - PANEL_HEIGHT - SCREEN_MARGIN);
        int cx = left + PANEL_WIDTH / 2;
        // The map centre sits 104 pixels below the panel top, below the LASER text drawn at
        // top+31.
        int cy = top + 104;

        gg.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0x33070000);
        gg.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xAAFF3030);
        gg.m_280056_(font, "LASER", left + 8, top + 31, 0xFFFF6060, true);

        // Forward is (sin h, -cos h) and right is (cos h, sin h). At heading 0, forward is (0,
        // -1), so a target at relZ -1200 counts as 1200 ahead.
        double heading = Math.toRadians(VehicleHudState.getHeadingDegrees());
        double fx = Math.sin(heading);
        double fz = -Math.cos(heading);
        double rightX = Math.cos(heading);
        double rightZ = Math.sin(heading);
        LaserTargetHudSnapshot selected = null;

        for (LaserTargetHudSnapshot target : targets) {
            // Project the relative position into heading-aligned map space, clamped to the map edge
            double ahead = target.relX() * fx + target.relZ() * fz;
            double right = target.relX() * rightX + target.relZ() * rightZ;
            double scaledRight = right / DISPLAY_RANGE * MAP_RADIUS;
            double scaledAhead = ahead / DISPLAY_RANGE * MAP_RADIUS;
            double scaledLen = Math.sqrt(scaledRight * scaledRight + scaledAhead * scaledAhead);
            // Targets beyond the map radius are pulled back onto the rim while keeping their
            // bearing. For example, 4800 blocks ahead scales to 132 px, and clampScale 0.5 brings
            // it back to 66.
            if (scaledLen > MAP_RADIUS && scaledLen > 1.0E-6D) {
                double clampScale = MAP_RADIUS / scaledLen;
                scaledRight *= clampScale;
                scaledAhead *= clampScale;
            }

            int px = cx + (int) Math.round(scaledRight);
            // Screen Y grows downward, so the ahead value is subtracted. A target 1200 blocks
            // ahead at heading 0 scales to 33 px and is drawn at cy-33.
            int py = cy - (int) Math.round(scaledAhead);
            // Selected targets get radius 5 instead of 4 and a deeper red. If several are flagged,
            // the last one in the list supplies the label.
            int r = target.selected() ? 5 : 4;
            drawDiamond(gg, px, py, r, target.selected() ? 0xFFFF2020 : 0xFFFF6060, 0xFF2A0000);
            if (target.selected()) {
                selected = target;
            }
        }

        // When none is flagged, the label describes the first target and reads LOCK instead of
        // ACTIVE.
        if (selected == null) {
            selected = targets.get(0);
        }

        String label = "LDR " + selected.slot() + (selected.selected() ? " ACTIVE" : " LOCK");
        gg.m_280056_(font, label, left + 8, top + 124, 0xFFFF6060, true);
        gg.m_280056_(font, "DST " + meters(selected.distance()), left + 8, top + 134, 0xFFFFB0B0, false);
    }

    /**
     * Non-finite or non-positive distances print "0 m". Otherwise 1500 becomes "1.5 km" and 742.4
     * becomes "742 m". Locale.ROOT keeps a dot as the decimal separator.
     */
    private static String meters(double value) {
        if (!Double.isFinite(value) || value <= 0.0D) {
            return "0 m";
        }
        if (value >= 1000.0D) {
            return String.format(Locale.ROOT, "%.1f km", value / 1000.0D);
        }
        return String.format(Locale.ROOT, "%.0f m", value);
    }

    /**
     * The outline is traced one pixel outside radius r. The fill covers each row dy from -r to r
     * with half-width r-|dy|, so r = 4 gives row widths 1, 3, 5, 7, 9, 7, 5, 3, 1.
     */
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

    // Bresenham line, one pixel at a time
    private static void drawLine(GuiGraphics gg, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;
        // Worked example from (0,0) to (2,1): dx is 2, dy is 1 and err starts at 1. It plots
        // (0,0), then (1,0), then steps both axes to (2,1) and returns after plotting that
        // endpoint.
        while (true) {
            gg.m_280509_(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) {
                return;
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

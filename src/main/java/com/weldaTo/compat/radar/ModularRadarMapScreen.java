/*
 * Draws a live radar scope for one radar position and keeps it refreshed from the server. The
 * screen holds the latest ModularRadarSnapshot; its tick method periodically sends a
 * RequestModularRadarSnapshotC2SPacket for that snapshot's radarPos, and replacements come in
 * through updateSnapshot, which ModularRadarMapClient.update calls. Each render pass lays out a
 * fixed-size centred panel, draws status text, projects every target into a forward-up half-disc
 * and adds a footer. Both ticking and rendering stop early once RadarDisplayToggleClient reports
 * screens hidden.
 */
package com.weldaTo.compat.radar;

import com.weldaTo.compat.ModNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Forward-facing semicircular radar map rendered with Minecraft's 2D GUI API.
 * The vehicle's forward direction points up, targets behind it are hidden, and targets
 * beyond the radar range are clamped to the outer ring.
 */
public class ModularRadarMapScreen extends Screen {
    /**
     * Panel size in GUI pixels. The scope base sits at top + 184, so with MAP_RADIUS 82 the arc
     * peaks at top + 102 and the FWD label at top + 90, clear of the status rows at top + 24 and
     * top + 36.
     */
    private static final int PANEL_WIDTH = 270;
    private static final int PANEL_HEIGHT = 250;
    private static final int MAP_RADIUS = 82;
    /**
     * At 20 client ticks per second, one request every 5 ticks gives the 4 updates per second the
     * footer shows.
     */
    private static final int UPDATE_INTERVAL_TICKS = 5;

    private ModularRadarSnapshot snapshot;
    private int ticksOpen;

    public ModularRadarMapScreen(ModularRadarSnapshot snapshot) {
        super(Component.m_237113_("Modular Radar Map"));
        // A null snapshot is replaced by an empty one with validRadar false, so later calls on
        // snapshot never hit null.
        this.snapshot = snapshot == null ? ModularRadarSnapshot.empty(null) : snapshot;
    }

    /**
     * Null snapshots and snapshots for any other radarPos are dropped, so a stray reply for a
     * different radar cannot swap the map's subject.
     */
    public void updateSnapshot(ModularRadarSnapshot snapshot) {
        if (snapshot != null && snapshot.radarPos().equals(this.snapshot.radarPos())) {
            this.snapshot = snapshot;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (!RadarDisplayToggleClient.isRadarScreensVisible()) {
            m_7379_();
            return;
        }
        // ticksOpen counts calls, so requests go out on calls 5, 10, 15 and so on.
        ticksOpen++;
        if (ticksOpen % UPDATE_INTERVAL_TICKS == 0 && snapshot != null && snapshot.validRadar()) {
            ModNetworking.INSTANCE.sendToServer(new RequestModularRadarSnapshotC2SPacket(snapshot.radarPos()));
        }
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        if (!RadarDisplayToggleClient.isRadarScreensVisible()) {
            m_7379_();
            return;
        }
        // A snapshot that turns invalid or non-functional after an update closes the screen
        // through m_7379_ instead of drawing it.
        if (snapshot == null || !snapshot.validRadar() || !snapshot.functional()) {
            m_7379_();
            return;
        }

        m_280273_(gg);
        // Integer division centres the panel; on a 427-wide screen left is (427 - 270) / 2 = 78.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = (this.f_96544_ - PANEL_HEIGHT) / 2;
        int right = left + PANEL_WIDTH;
        int bottom = top + PANEL_HEIGHT;
        int cx = left + PANEL_WIDTH / 2;
        // cy is the centre of the flat base line of the half-disc, not the panel centre.
        int cy = top + 184;

        gg.m_280509_(left, top, right, bottom, 0xEE07110C);
        gg.m_280637_(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF2AFF7A);

        gg.m_280614_(this.f_96547_, this.f_96539_, left + 10, top + 8, 0xFF7CFF9B, false);
        renderStatus(gg, left, top);
        renderScope(gg, cx, cy, mouseX, mouseY);
        renderFooter(gg, left, bottom);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    private void renderStatus(GuiGraphics gg, int left, int top) {
        int line = top + 24;
        if (!snapshot.validRadar()) {
            gg.m_280614_(this.f_96547_, Component.m_237113_("Invalid radar core").m_130940_(ChatFormatting.RED), left + 10, line, 0xFFFF5555, false);
            return;
        }
        int statusColor = snapshot.functional() ? 0xFF7CFF9B : 0xFFFFAA44;
        String status = snapshot.functional() ? "ONLINE" : "OFFLINE / BAD SHAPE";
        gg.m_280056_(this.f_96547_, "Status: " + status, left + 10, line, statusColor, false);
        gg.m_280056_(this.f_96547_, "Size: " + snapshot.size() + " / 6", left + 10, line + 12, 0xFFB5FFD0, false);
        gg.m_280056_(this.f_96547_, "Range: " + meters(snapshot.range()), left + 92, line + 12, 0xFFB5FFD0, false);
        gg.m_280056_(this.f_96547_, "Contacts: " + snapshot.targets().size(), left + 185, line + 12, 0xFFB5FFD0, false);
    }

    private void renderScope(GuiGraphics gg, int cx, int cy, int mouseX, int mouseY) {
        // The scope is drawn as an upper semicircle plus its flat base line.
        drawSemiCircleApprox(gg, cx, cy, MAP_RADIUS, 0xFF1C8F45);
        drawSemiCircleApprox(gg, cx, cy, (int)Math.round(MAP_RADIUS * 0.66), 0xFF115E31);
        drawSemiCircleApprox(gg, cx, cy, (int)Math.round(MAP_RADIUS * 0.33), 0xFF0D4626);
        gg.m_280656_(cx - MAP_RADIUS, cx + MAP_RADIUS, cy, 0xFF0E5F2E);
        gg.m_280315_(cx, cy - MAP_RADIUS, cy, 0xFF0E5F2E);
        gg.m_280056_(this.f_96547_, "FWD", cx - 11, cy - MAP_RADIUS - 12, 0xFF2AFF7A, false);
        gg.m_280509_(cx - 2, cy - 2, cx + 3, cy + 3, 0xFF2AFF7A);

        RadarTargetSnapshot hovered = null;
        // A floor of 1 keeps the scaling below from dividing by zero when range is 0.
        double range = Math.max(1.0, snapshot.range());
        double fx = snapshot.forwardX();
        double fz = snapshot.forwardZ();
        double fLen = Math.sqrt(fx * fx + fz * fz);
        // A zero forward vector falls back to (0, -1), the same forward that
        // ModularRadarSnapshot.empty stores.
        if (fLen < 1.0e-6) { fx = 0.0; fz = -1.0; } else { fx /= fLen; fz /= fLen; }
        // Rotating forward by 90 degrees gives the right axis; with forward (0, -1), right is (1,
        // 0).
        double rightX = -fz;
        double rightZ = fx;

        for (RadarTargetSnapshot target : snapshot.targets()) {
            // Dot products project the target offset onto forward and right. With forward (0, -1),
            // relX 30 and relZ -40 give ahead 40 and right 30.
            double ahead = target.relX() * fx + target.relZ() * fz;
            double right = target.relX() * rightX + target.relZ() * rightZ;

            // Hide contacts behind the vehicle.
            if (ahead < 0.0) continue;

            // Scaling maps range to MAP_RADIUS: at range 100, ahead 40 and right 30 become 32.8
            // and 24.6 pixels.
            double scaledRight = (right / range) * MAP_RADIUS;
            double scaledAhead = (ahead / range) * MAP_RADIUS;
            double scaledLen = Math.sqrt(scaledRight * scaledRight + scaledAhead * scaledAhead);
            // Contacts outside the radius are pulled back along their bearing onto the outer ring;
            // ahead 200 at range 100 scales to 164 and is multiplied by 82 / 164 = 0.5.
            if (scaledLen > MAP_RADIUS && scaledLen > 1.0e-6) {
                double clampScale = MAP_RADIUS / scaledLen;
                scaledRight *= clampScale;
                scaledAhead *= clampScale;
            }

            int px = cx + (int)Math.round(scaledRight);
            // Screen y grows downward, so ahead is subtracted to move the contact up.
            int py = cy - (int)Math.round(scaledAhead);

            // The selected target gets a filled circle of radius 5; others get a 7x7 square with a
            // 9x9 outline.
            if (target.selected()) {
                drawCircle(gg, px, py, 5, 0xFF339CFF, 0xFF001C44);
            } else {
                int color = 0xFF2AFF7A;
                gg.m_280509_(px - 3, py - 3, px + 4, py + 4, color);
                gg.m_280637_(px - 4, py - 4, 9, 9, 0xFF001A08);
            }
            gg.m_280056_(this.f_96547_, String.valueOf(target.slot()), px + 7, py - 4, target.selected() ? 0xFFBBDFFF : 0xFFE4FFE9, false);
            // Hover uses an 11x11 box around the contact; when boxes overlap, the target later in
            // the list wins.
            if (mouseX >= px - 5 && mouseX <= px + 5 && mouseY >= py - 5 && mouseY <= py + 5) {
                hovered = target;
            }
        }

        if (hovered != null) {
            gg.m_280666_(this.f_96547_, tooltipFor(hovered), mouseX, mouseY);
        }
    }

    private void renderFooter(GuiGraphics gg, int left, int bottom) {
        String hint = "Updates: 4/s";
        gg.m_280056_(this.f_96547_, hint, left + 10, bottom - 18, 0xFF6FBF84, false);
    }

    private List<Component> tooltipFor(RadarTargetSnapshot target) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_("Target " + target.slot()).m_130940_(ChatFormatting.GREEN));
        lines.add(Component.m_237113_("Distance: " + meters(target.distance())));
        lines.add(Component.m_237113_(String.format("Relative speed: %.1f m/s", target.relativeSpeed())));
        lines.add(Component.m_237113_(String.format("Closing speed: %.1f m/s", target.closingSpeed())));
        lines.add(Component.m_237113_(String.format("Altitude delta: %.1f m", target.relY())));
        lines.add(Component.m_237113_(String.format("Confirmation: %.0f", target.confirmation())));
        return lines;
    }

    /**
     * Non-finite or non-positive values print as "0 m"; 1500 prints "1.5 km" and 250.4 prints "250
     * m".
     */
    private static String meters(double value) {
        if (!Double.isFinite(value) || value <= 0.0) return "0 m";
        if (value >= 1000.0) return String.format("%.1f km", value / 1000.0);
        return String.format("%.0f m", value);
    }

    /**
     * Fills pixel by pixel over a square one pixel wider than the radius on each side.
     */
    private static void drawCircle(GuiGraphics gg, int cx, int cy, int r, int fillColor, int outlineColor) {
        for (int dy = -r - 1; dy <= r + 1; dy++) {
            for (int dx = -r - 1; dx <= r + 1; dx++) {
                int d2 = dx * dx + dy * dy;
                // The outline ring is tested first, so for r = 5 squared distances 16 to 36 get
                // the outline and only 0 to 15 get the fill.
                if (d2 <= (r + 1) * (r + 1) && d2 >= (r - 1) * (r - 1)) {
                    gg.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, outlineColor);
                } else if (d2 <= r * r) {
                    gg.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, fillColor);
                }
            }
        }
    }

    /**
     * Approximated semicircle, from left edge to right edge through the top. Angle is in screen space.
     * 0° = right, 90° = up, 180° = left.
     */
    private static void drawSemiCircleApprox(GuiGraphics gg, int cx, int cy, int radius, int color) {
        // Starts at the 180-degree point and joins 36 straight segments down to 0 degrees, so the
        // arc closes on both ends of the base line.
        int prevX = cx - radius;
        int prevY = cy;
        for (int a = 175; a >= 0; a -= 5) {
            double rad = Math.toRadians(a);
            int x = cx + (int)Math.round(Math.cos(rad) * radius);
            int y = cy - (int)Math.round(Math.sin(rad) * radius);
            drawLine(gg, prevX, prevY, x, y, color);
            prevX = x;
            prevY = y;
        }
    }

    /**
     * Bresenham line stepping: one pixel per step, both endpoints drawn, and the loop ends exactly
     * on (x1, y1).
     */
    private static void drawLine(GuiGraphics gg, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0, y = y0;
        while (true) {
            gg.m_280509_(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) break;
            int e2 = err * 2;
            // The two checks are independent, so a diagonal step can move x and y together.
            if (e2 > -dy) { err -= dy; x += sx; }
            if (e2 < dx) { err += dx; y += sy; }
        }
    }
}

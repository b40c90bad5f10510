/*
 * Draws a camera-style HUD over the game while RsCameraClientState reports viewing. The Pre
 * handler cancels the vanilla crosshair and experience-bar overlays. The Post handler runs once
 * per frame, on the hotbar overlay, and draws the HUD elements. Each frame it first rewrites the
 * shared static HUD_COLOR and HUD_COLOR_DIM from the configured color. Every text draw and every
 * fill call reads those fields, so the helpers must run only after that refresh. The public
 * reticle sizes and zoomFramelineMagnification are also used by the FOV handler and by the
 * designation placement, which ties optical zoom and HUD layout to the same numbers.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.LaserDesignationHudClient;
import com.weldaTo.compat.weapon.WeaponClientState;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.valkyrienskies.mod.common.world.RaycastUtilsKt;

/**
 * Cinema-camera style on-screen HUD.
 * <ul>
 *   <li>Hides the vanilla crosshair and XP bar.</li>
 *   <li>Top compass heading tape.</li>
 *   <li>Center ZOOM and NV status.</li>
 *   <li>Rangefinder distance to first block, left of the reticle.</li>
 *   <li>Corner reticle frame with a center crosshair.</li>
 *   <li>Right of reticle: weapon / radar status for the linked control.</li>
 *   <li>Bottom: movement box showing the camera yaw/pitch offset.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public final class RsCameraHudClient {

    // ARGB reticle/HUD color: (a<<24) | (r<<16) | (g<<8) | b
    // The alpha byte MUST be non-zero, otherwise anything drawn in this
    // color is invisible (black + 0 alpha = transparent).
    private static int HUD_COLOR     = 0xFF55FF55;
    /**
     * Rewritten every frame as HUD_COLOR with alpha 0xCC; all filled shapes (reticle, crosshair,
     * movement box) are drawn in this color, while text uses HUD_COLOR.
     */
    private static int HUD_COLOR_DIM = 0xCC55FF55;
    // Thickness of the reticle frame lines.
    private static final int LINE_THICK = 2;

    /**
     * Half-width of the reticle frame in GUI pixels; besides the frame itself, it positions the
     * rangefinder text, the designation status and the weapon panel.
     */
    public static final int RETICLE_HALF_W = 95;
    /**
     * Half-height, giving a 190×116 frame; the rangefinder row, the frequency label and the zoom
     * computation are offset from it.
     */
    public static final int RETICLE_HALF_H = 58;

    /** Optical zoom frame (fits full reticle in narrow FOV). */
    public static double zoomFramelineMagnification(int sw, int sh) {
        // 190.0 equals RETICLE_HALF_W × 2, so the reticle box used for zoom matches the drawn
        // frame.
        final double bw = 190.0;
        final double bh = RETICLE_HALF_H * 2.0;
        double mx = sw / bw;
        double my = sh / bh;
        // Takes the smaller of the two ratios so that the whole reticle still fits on the tighter
        // axis. A 480×270 screen gives mx 2.53 and my 2.33, so the result is 2.33. Screens smaller
        // than the reticle clamp to 1, which means no zoom.
        return Math.max(1.0, Math.min(mx, my));
    }
    // Glow: multi-pass outward translucent rings around filled shapes,
    // using the HUD color at low alpha. A radius of 0 disables it.
    private static final int GLOW_RADIUS = 0;
    private static final float GLOW_INTENSITY = 0.65f;

    private RsCameraHudClient() {}

    @SubscribeEvent
    public static void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (!RsCameraClientState.isViewing()) return;
        // Any exception while reading the overlay ID is swallowed, so the overlay is simply left
        // drawn instead of breaking the frame.
        try {
            if (event.getOverlay() == null) return;
            var id = event.getOverlay().id();
            if (id.equals(VanillaGuiOverlay.CROSSHAIR.id())
                    || id.equals(VanillaGuiOverlay.EXPERIENCE_BAR.id())) {
                // Only these two overlays are suppressed; the hotbar still renders, and it is what
                // triggers the HUD drawing below.
                event.setCanceled(true);
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onOverlayPost(RenderGuiOverlayEvent.Post event) {
        try {
            // Reacting only to the hotbar's Post event makes the HUD draw exactly once per frame;
            // every other overlay's Post returns here.
            if (event.getOverlay() == null
                    || !event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        } catch (Throwable ignored) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        if (!RsCameraClientState.isViewing()) return;
        // Same gate as the FOV handler, so the HUD and the zoom appear and disappear together.
        if (!mc.f_91066_.m_92176_().m_90612_()) return;
        if (!RsCameraClientState.isHudEnabled()) return;

        int argb = RsCameraClientState.getHudColorArgb();
        // A color with zero alpha would be invisible, so alpha 0 is forced to 0xFF (0x0000FF00
        // becomes 0xFF00FF00); any non-zero alpha is kept unchanged.
        HUD_COLOR     = (argb >>> 24) == 0 ? 0xFF000000 | (argb & 0xFFFFFF) : argb;
        HUD_COLOR_DIM = 0xCC000000 | (HUD_COLOR & 0xFFFFFF);

        GuiGraphics gg = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        int cx = sw / 2;
        int cy = sh / 2;

        // The compass tape and its numeric readout expect a heading in [0, 360).
        float heading = normalizeHeading(RsCameraClientState.getCamYaw());
        renderCompassTape(gg, font, sw, 8, heading);

        // Reports the same magnification that the FOV handler applies, e.g. "ZOOM 2.3X";
        // Locale.ROOT keeps the decimal point as a dot.
        String zoom = RsCameraClientState.isZoomed()
                ? String.format(Locale.ROOT, "ZOOM %.1fX",
                zoomFramelineMagnification(sw, sh))
                : "ZOOM 1X";
        int zoomY = 56;
        gg.m_280056_(font, zoom, cx - font.m_92895_(zoom) / 2, zoomY, HUD_COLOR, true);
        String camMode = RsCameraClientState.isNightVisionEnabled() ? "[CAM]: NV" : "[CAM]: DAY";
        // The day/NV line sits one font line plus 2 pixels below the zoom label.
        int camModeY = zoomY + font.f_92710_ + 2;
        gg.m_280056_(font, camMode, cx - font.m_92895_(camMode) / 2, camModeY, HUD_COLOR, true);

        drawCornerReticle(gg, cx, cy);
        drawRangefinder(gg, font, mc, cx, cy);
        // The designation status is anchored 128 pixels left of the reticle's left edge and 42
        // pixels above the center.
        LaserDesignationHudClient.renderCameraDesignationStatus(gg, font, cx - RETICLE_HALF_W - 128, cy - 42, HUD_COLOR);
        LaserDesignationHudClient.renderCameraDesignationWorldBlip(gg, font, mc, sw, sh, HUD_COLOR);
        LaserDesignationHudClient.renderHitConfirmReticle(gg, cx, cy, HUD_COLOR);
        if (RsCameraClientState.isCameraDesignationModeEnabled()) {
            String frequency = "FM " + RsCameraClientState.getLaserFrequencyHz() + " Hz";
            // The laser frequency label appears only in designation mode, 7 pixels below the
            // reticle's bottom edge.
            gg.m_280056_(font, frequency, cx - font.m_92895_(frequency) / 2, cy + RETICLE_HALF_H + 7, HUD_COLOR, true);
        }
        drawWeaponHud(gg, font, sw, sh, cx, cy);

        int boxW = 150;
        int boxH = 44;
        int boxX = cx - boxW / 2;
        // The movement box is anchored 70 pixels above the bottom edge, so it tracks screen
        // height.
        int boxY = sh - 70;
        drawMovementBox(gg, boxX, boxY, boxW, boxH);

        float yaw = RsCameraClientState.getYawOffset();
        float pitch = RsCameraClientState.getPitchOffset();
        // %+05.1f always prints a sign and zero-pads to width 5: 3.2 gives "+03.2" and -12.5 gives
        // "-12.5".
        String yp = String.format("YAW %+05.1f  PITCH %+05.1f", yaw, pitch);
        // Vertically centers the yaw/pitch text halfway between the screen center and the top of
        // the movement box.
        int ypY = (cy + boxY) / 2 - font.f_92710_ / 2;
        gg.m_280056_(font, yp, cx - font.m_92895_(yp) / 2, ypY, HUD_COLOR, true);
    }

    /**
     * Places the panel 22 pixels right of the reticle and 6 pixels below its top. It shows "NO
     * CTRL" without a control position and "SYNC..." until WeaponClientState.matchesControl
     * accepts that position. After that it shows the target count, the channel and the first lines
     * of WeaponClientState.lines.
     */
    private static void drawWeaponHud(GuiGraphics gg, Font font, int sw, int sh, int cx, int cy) {
        BlockPos control = RsCameraClientState.getControlPos();
        int halfW = RETICLE_HALF_W;
        int halfH = RETICLE_HALF_H;
        int x = cx + halfW + 22;
        int y = cy - halfH + 6;
        int maxX = sw - 140;
        // The right-edge clamp runs before the lower bound, so on screens narrower than 150 pixels
        // the 10-pixel minimum wins.
        if (x > maxX) x = maxX;
        if (x < 10) x = 10;
        if (y < 10) y = 10;
        if (control == null) {
            gg.m_280056_(font, "NO CTRL", x, y, HUD_COLOR, true);
            return;
        }
        if (!WeaponClientState.matchesControl(control)) {
            gg.m_280056_(font, "SYNC...", x, y, HUD_COLOR, true);
            return;
        }
        gg.m_280056_(font, "TGRTS: " + WeaponClientState.radarTargets, x, y, HUD_COLOR, true);
        gg.m_280056_(font, "CH " + WeaponClientState.channel, x, y + font.f_92710_ + 2, HUD_COLOR, true);
        int ly = y + (font.f_92710_ + 2) * 2;
        int shown = 0;
        for (String lineText : WeaponClientState.lines) {
            gg.m_280056_(font, lineText, x, ly, HUD_COLOR, true);
            ly += font.f_92710_ + 2;
            // The pre-increment counts the line just drawn, so at most six lines are shown.
            if (++shown >= 6) break;
        }
    }

    /* ------------------------------------------------------------
     * Rangefinder: distance to nearest block along camera look ray
     * ------------------------------------------------------------ */
    private static void drawRangefinder(GuiGraphics gg, Font font, Minecraft mc, int cx, int cy) {
        double range = measureRangeMeters(mc);
        // A NaN range (nothing hit, or a failed query) is shown as "--- m" instead of a number.
        String text = Double.isFinite(range)
                ? String.format(Locale.ROOT, "%.0f m", range)
                : "--- m";
        // Left of the reticle, just above its top edge.
        int x = cx - RETICLE_HALF_W - 8 - font.m_92895_(text);
        // 60 is RETICLE_HALF_H plus 2, which puts the text's top 2 pixels above the frame's top
        // edge.
        int y = cy - 60;
        gg.m_280056_(font, text, x, y, HUD_COLOR, true);
    }

    /**
     * Returns NaN when any needed client object is missing, when the look vector is degenerate,
     * when both ray tests miss, or when anything throws. Otherwise it returns the distance from
     * the camera position to the nearer hit point.
     */
    private static double measureRangeMeters(Minecraft mc) {
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91063_ == null) {
            return Double.NaN;
        }
        try {
            Camera camera = mc.f_91063_.m_109153_();
            if (camera == null) return Double.NaN;
            Vec3 from = camera.m_90583_();
            // Ray along the camera's look direction.
            Vector3f lookVec = camera.m_253058_();
            Vec3 look = new Vec3(lookVec.x(), lookVec.y(), lookVec.z());
            if (look.m_82556_() < 1e-8) return Double.NaN;
            look = look.m_82541_();
            // The 2000.0 factor sets the ray's reach; targets beyond it read as a miss and show
            // "---".
            Vec3 to = from.m_82549_(look.m_82490_(2000.0));
            ClipContext context = new ClipContext(
                    from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.f_91074_);
            BlockHitResult hit = mc.f_91073_.m_45547_(context);
            // Also ray into VS ships and keep whichever hit is closer.
            try {
                // The ship raycast has its own catch, so a failure there keeps the plain world hit
                // instead of discarding the whole measurement.
                BlockHitResult shipHit = RaycastUtilsKt.clipIncludeShips(mc.f_91073_, context, true, null);
                hit = nearestHit(from, hit, shipHit);
            } catch (Throwable ignored) {}
            if (hit == null || hit.m_6662_() == HitResult.Type.MISS) {
                return Double.NaN;
            }
            return hit.m_82450_().m_82554_(from);
        } catch (Throwable ignored) {
            return Double.NaN;
        }
    }

    /**
     * Picks the closer of two hits. If the first is null or a miss, it returns the second when
     * that is non-null, otherwise the first, which may itself be null or a miss. If only the
     * second is unusable, it returns the first. On equal distances the first wins.
     */
    private static BlockHitResult nearestHit(Vec3 from, BlockHitResult first, BlockHitResult second) {
        if (first == null || first.m_6662_() == HitResult.Type.MISS) return second == null ? first : second;
        if (second == null || second.m_6662_() == HitResult.Type.MISS) return first;
        double distFirst = first.m_82450_().m_82557_(from);
        double distSecond = second.m_82450_().m_82557_(from);
        return distSecond < distFirst ? second : first;
    }

    /**
     * Draws four L-shaped corner brackets with 16-pixel legs and LINE_THICK-wide strokes. It then
     * draws a 2-pixel-thick crosshair whose arms run from 4 to 28 pixels from the center.
     */
    private static void drawCornerReticle(GuiGraphics gg, int cx, int cy) {
        final int halfW = RETICLE_HALF_W;
        final int halfH = RETICLE_HALF_H;
        final int cornerLen = 16;
        final int t = LINE_THICK;

        int left   = cx - halfW;
        int right  = cx + halfW;
        int top    = cy - halfH;
        int bottom = cy + halfH;

        // Top-left, top-right, bottom-left, bottom-right brackets.
        fill(gg, left,           top,            left + cornerLen, top + t);
        fill(gg, left,           top,            left + t,         top + cornerLen);
        fill(gg, right - cornerLen, top,         right,            top + t);
        fill(gg, right - t,      top,            right,            top + cornerLen);
        fill(gg, left,           bottom - t,     left + cornerLen, bottom);
        fill(gg, left,           bottom - cornerLen, left + t,    bottom);
        fill(gg, right - cornerLen, bottom - t,  right,            bottom);
        fill(gg, right - t,      bottom - cornerLen, right,        bottom);

        // Center crosshair: horizontal + vertical arms with a small
        // gap in the center.
        int armLen = 28;
        // The gap leaves an empty 8×8 square at the exact center, so the aim point is not covered.
        int gap = 4;
        // Horizontal arms
        fill(gg, cx - armLen, cy - 1, cx - gap, cy + 1);
        fill(gg, cx + gap,    cy - 1, cx + armLen, cy + 1);
        // Vertical arms
        fill(gg, cx - 1, cy - armLen, cx + 1, cy - gap);
        fill(gg, cx - 1, cy + gap,    cx + 1, cy + armLen);
    }

    /**
     * The "movement UI" — a box at the bottom of the screen with a dot
     * driven by the camera yaw/pitch offset values. The dot moves within
     * the box to show
     *   x = yaw   / 90
     *   y = -pitch / 90
     * (each clamped to [-1, 1]), i.e. where the camera is pointing
     * relative to its base orientation.
     */
    private static void drawMovementBox(GuiGraphics gg, int x, int y, int w, int h) {
        // Outer box
        fill(gg, x,           y,            x + w, y + 2);
        fill(gg, x,           y + h - 2,    x + w, y + h);
        fill(gg, x,           y,            x + 2, y + h);
        fill(gg, x + w - 2,   y,            x + w, y + h);

        float yawOff = RsCameraClientState.getYawOffset();
        float pitOff = RsCameraClientState.getPitchOffset();
        float nx = Mth.m_14036_(yawOff / 90f,   -1f, 1f);
        // positive pitch -> dot moves UP -> y decreases
        float ny = Mth.m_14036_(-pitOff / 90f, -1f, 1f);

        int pad = 6;
        int sq = 6;
        int cx = x + w / 2;
        int cy = y + h / 2;
        // With the 150×44 box these are 66 and 13. Yaw 45 gives nx 0.5, so the square's left edge
        // lands at the box center + 33 − 3.
        int maxX = (w / 2) - pad - sq / 2;
        int maxY = (h / 2) - pad - sq / 2;
        int px  = cx + Math.round(nx * maxX) - sq / 2;
        int py  = cy + Math.round(ny * maxY) - sq / 2;
        // The clamp keeps the square inside the 6-pixel padding; for the 150×44 box, px stays
        // within x+6..x+138 and py within y+6..y+32.
        px = Mth.m_14045_(px, x + pad, x + w - pad - sq);
        py = Mth.m_14045_(py, y + pad, y + h - pad - sq);
        // Filled square marker.
        fill(gg, px, py, px + sq, py + sq);
    }

    /** Filled rect helper in the dim HUD color, with optional glow rings
     *  around the perimeter (see GLOW_RADIUS). */
    private static void fill(GuiGraphics gg, int x1, int y1, int x2, int y2) {
        // The glow loop draws from the outermost ring inward with alpha baseA × GLOW_INTENSITY /
        // r², e.g. 204 → 132 at r = 1 and 33 at r = 2. The solid rectangle is drawn last so that
        // it sits on top of the rings.
        final int rgb = HUD_COLOR_DIM & 0xFFFFFF;
        final int baseA = (HUD_COLOR_DIM >>> 24) & 0xFF;
        for (int r = GLOW_RADIUS; r >= 1; r--) {
            float falloff = 1f / (r * r);
            int alpha = (int)(baseA * GLOW_INTENSITY * falloff);
            if (alpha > 0) {
                if (alpha > 0xFF) alpha = 0xFF;
                int glow = (alpha << 24) | rgb;
                gg.m_280509_(x1 - r, y1 - r, x2 + r, y2 + r, glow);
            }
        }
        gg.m_280509_(x1, y1, x2, y2, HUD_COLOR_DIM);
    }

    private static float normalizeHeading(float headingDeg) {
        // Java's % keeps the sign of the dividend, so -90 stays -90 and is shifted to 270; 725
        // becomes 5.
        float h = headingDeg % 360f;
        if (h < 0f) h += 360f;
        return h;
    }

    /**
     * Spans ±60° at 2 pixels per degree, so the tape is 240 pixels wide. There is a mark every
     * 10°, and the offsets −60, −30, 0, 30 and 60 get a bar plus a compass label for the heading
     * at that offset. A caret marks the center, and the three-digit heading is printed 30 pixels
     * below the tape's top.
     */
    private static void renderCompassTape(GuiGraphics gg, Font font, int screenWidth, int y, float headingDeg) {
        int centerX = screenWidth / 2;
        int pixelsPerDegree = 2;
        int spanDeg = 60;

        gg.m_280056_(font, "^", centerX - font.m_92895_("^") / 2, y, HUD_COLOR, true);

        for (int d = -spanDeg; d <= spanDeg; d += 10) {
            int x = centerX + d * pixelsPerDegree;
            if (d % 30 == 0) {
                // The sum can fall outside 0..359 (heading 10 at −60 gives −50, which becomes 310,
                // "NW"), so it is rounded and then wrapped.
                int deg = normalizeDeg(Math.round(headingDeg + d));
                String lbl = compassLabel(deg);
                gg.m_280056_(font, "|", x, y + 8, HUD_COLOR, true);
                gg.m_280056_(font, lbl, x - font.m_92895_(lbl) / 2, y + 18, HUD_COLOR, true);
            } else {
                gg.m_280056_(font, ".", x, y + 10, HUD_COLOR, true);
            }
        }

        // Zero-pads to three digits, e.g. 7.4 prints as "007".
        String hdg = String.format("%03.0f", headingDeg);
        gg.m_280056_(font, hdg, centerX - font.m_92895_(hdg) / 2, y + 30, HUD_COLOR, true);
    }

    private static int normalizeDeg(int deg) {
        int d = deg % 360;
        if (d < 0) d += 360;
        return d;
    }

    /**
     * Eight sectors of about 45°, with boundaries at 23, 68, 113 and so on, roughly centered on
     * each point; N wraps across 0, so 340 and 10 both give "N".
     */
    private static String compassLabel(int deg) {
        if (deg >= 338 || deg < 23) return "N";
        if (deg < 68) return "NE";
        if (deg < 113) return "E";
        if (deg < 158) return "SE";
        if (deg < 203) return "S";
        if (deg < 248) return "SW";
        if (deg < 293) return "W";
        return "NW";
    }
}

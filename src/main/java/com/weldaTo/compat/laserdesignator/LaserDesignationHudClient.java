/*
 * Keeps client copies of the latest designation status and pilot warning packets, each with an
 * expiry game tick, and draws them on the HUD. updateStatus and updateWarning store incoming
 * packets and set expiries, onClientTick drops expired ones back to the idle state 0 and plays a
 * delayed second beep, and onRenderOverlay draws warnings and, outside rs-camera views, the
 * handheld status after the hotbar. Camera HUD code calls the public render methods itself. All
 * state is static and is reset by clear once the world or player is gone.
 */
package com.weldaTo.compat.laserdesignator;

import com.weldaTo.ModItems;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-side HUD state for the laser designator and rs-camera designation mode.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LaserDesignationHudClient {
    private LaserDesignationHudClient() {}

    /**
     * Idle placeholders with state 0, so render code reads a packet instead of null.
     */
    private static LaserDesignationStatusS2CPacket status = new LaserDesignationStatusS2CPacket(0, 0, 100, 0, "");
    private static LaserDesignationWarningS2CPacket warning = new LaserDesignationWarningS2CPacket(0, 0, "");
    /**
     * Tick fields start at -9999 so comparisons against any real game time treat them as long
     * past.
     */
    private static long statusUntilTick = -9999L;
    private static long warningUntilTick = -9999L;
    private static long statusReceivedTick = -9999L;
    /**
     * A negative value means no second beep is pending; onClientTick checks for zero or more.
     */
    private static long secondLostBeepTick = -1L;
    /**
     * Start of the 40-tick "lock lost" flash; the sentinel keeps isLostFlashActive false.
     */
    private static long lostFlashStartedTick = -9999L;
    private static long hitConfirmUntilTick = -9999L;
    private static final ResourceLocation DESIGNATOR_BEEP = new ResourceLocation("crusty_chunks", "beep");

    /**
     * Stores the packet, plays beeps only on a change into state 3 or 4, and sets how long it
     * stays shown before onClientTick resets it to idle.
     */
    public static void updateStatus(LaserDesignationStatusS2CPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        int previousState = status.state();
        // A null packet is treated as idle.
        status = msg == null ? new LaserDesignationStatusS2CPacket(0, 0, 100, 0, "") : msg;
        // Without a world the time falls back to 0.
        long now = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
        statusReceivedTick = now;

        // Entering state 3 cancels any running lost flash so the painted status shows at once.
        if (status.state() == 3 && previousState != 3) {
            lostFlashStartedTick = -9999L;
            playDesignatorBeep(1.75f);
        } else if (status.state() == 4 && previousState != 4) {
            // Entering state 4 starts the flash and schedules a second, same-pitch beep 4 ticks
            // after the first.
            lostFlashStartedTick = now;
            playDesignatorBeep(1.35f);
            secondLostBeepTick = now + 4L;
        }

        // State 0 expires at once; 4 and 5 stay at least 45 or 12 ticks or for the cooldown if
        // longer, e.g. now 1000 and cooldown 100 gives 1100, cooldown 20 gives 1045; any other
        // state lasts 16 ticks, so it needs fresh packets to stay up.
        long until = switch (status.state()) {
            case 0 -> now;
            case 4 -> now + Math.max(45L, status.cooldownTicks());
            case 5 -> now + Math.max(12L, status.cooldownTicks());
            default -> now + 16L;
        };
        statusUntilTick = until;
    }

    public static void updateWarning(LaserDesignationWarningS2CPacket msg) {
        Minecraft mc = Minecraft.m_91087_();
        warning = msg == null ? new LaserDesignationWarningS2CPacket(0, 0, "") : msg;
        long now = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
        // A non-idle warning stays at least one tick even if displayTicks is zero or negative.
        warningUntilTick = warning.state() == 0 ? now : now + Math.max(1, warning.displayTicks());
    }

    public static void triggerHitConfirm() {
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
        // Shown while now is at most this tick, so through 18 ticks after the call.
        hitConfirmUntilTick = now + 18L;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so each client tick is handled once.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // No world or player clears all state, so nothing left over shows on the next join.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            clear();
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // The strict comparison keeps the status shown through its expiry tick itself.
        if (now > statusUntilTick && status.state() != 0) {
            status = new LaserDesignationStatusS2CPacket(0, 0, 100, 0, "");
        }
        if (now > warningUntilTick && warning.state() != 0) {
            warning = new LaserDesignationWarningS2CPacket(0, 0, "");
        }
        // Fires the second beep scheduled by updateStatus, then disarms it.
        if (secondLostBeepTick >= 0L && now >= secondLostBeepTick) {
            playDesignatorBeep(1.35f);
            secondLostBeepTick = -1L;
        }
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // The zoom applies only while m_6117_ holds and the stack from m_21211_ matches the
        // designator scope item.
        if (player == null || !player.m_6117_()) return;
        if (player.m_21211_().m_150930_(ModItems.LASER_DESIGNATOR_SCOPE.get())) {
            // Narrows the view to 18% of the computed FOV, e.g. 70 becomes 12.6.
            event.setFOV(event.getFOV() * 0.18D);
        }
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() == null) {
            return;
        }

        // Runs once per frame after the hotbar overlay, so the text is drawn over it.
        if (event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) {
                return;
            }

            GuiGraphics gg = event.getGuiGraphics();
            Font font = mc.f_91062_;
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();
            long tick = mc.f_91073_.m_46467_();

            // Pilot warnings draw even in a camera view; the handheld status stops there because
            // the camera HUD draws its own via renderCameraDesignationStatus.
            renderPilotWarning(gg, font, sw, tick);

            if (RsCameraClientState.isViewing()) {
                return;
            }

            renderDesignatorStatus(gg, font, sw, sh);
        }
    }

    /**
     * Draws the designation status lines for the camera HUD at the given position.
     */
    public static void renderCameraDesignationStatus(GuiGraphics gg, Font font, int x, int y, int hudColor) {
        // For 40 ticks after a lock loss this flash replaces the normal lines: "LTD ONLINE" stays
        // steady while the second line blinks.
        long now = currentTick();

        if (isLostFlashActive(now)) {
            int textColor = visibleHudColor(hudColor);
            gg.m_280056_(font, "LTD ONLINE", x, y, textColor, true);
            if (isLostFlashVisible(now)) {
                gg.m_280056_(font, "PAINT LOCK LOST", x, y + 11, textColor, true);
            }
            return;
        }

        if (status.state() == 0) {
            return;
        }

        // A null line means this state has nothing to show here, e.g. state 1 without camera
        // designation mode.
        StatusLine line = cameraStatusLine(hudColor);
        if (line == null) {
            return;
        }
        int textColor = visibleHudColor(hudColor);
        gg.m_280056_(font, "LTD ONLINE", x, y, textColor, true);
        gg.m_280056_(font, line.text(), x, y + 11, line.color(), true);
        // Rows are 11 pixels apart; nextY moves down only for rows actually drawn.
        int nextY = y + 22;

        String mode = RsCameraClientState.getCameraDesignationPointMode();
        if (RsCameraClientState.isCameraDesignationModeEnabled() && mode != null && !mode.isBlank()) {
            String suffix = RsCameraClientState.isCameraDesignationPointActive() ? " LOCK" : " READY";
            gg.m_280056_(font, "MODE " + mode + suffix, x, nextY, textColor, true);
            nextY += 11;
        }

        // The ship name shows only while painting (2) or painted (3).
        if (status.shipName() != null && !status.shipName().isBlank()
                && (status.state() == 2
                || status.state() == 3)) {
            gg.m_280056_(font, status.shipName(), x, nextY, textColor, true);
            nextY += 11;
        }
    }

    /**
     * Draws the marker only while a camera is being viewed with an active designation point; it
     * sits at screen centre in fixed amber, not at the point's projected position, with the
     * point's X and Z below it.
     */
    public static void renderCameraDesignationWorldBlip(GuiGraphics gg, Font font, Minecraft mc,
                                                        int screenWidth, int screenHeight, int hudColor) {
        if (gg == null || mc == null || mc.f_91063_ == null || !RsCameraClientState.isViewing() || !RsCameraClientState.isCameraDesignationPointActive()) {
            return;
        }

        Vec3 target = RsCameraClientState.getCameraDesignationPoint();
        if (target == null) {
            return;
        }

        int sx = screenWidth / 2;
        int sy = screenHeight / 2;

        // Designator blip at the screen centre, with the X and Z coordinates centred below it:
        // [X coord]        [Z coord]
        drawEvenHudDiamond(gg, sx, sy, 8, 0xAAFFD000, 0xDDFFD000);

        int hudTextColor = 0xDDFFD000;

        // %.0f rounds to whole blocks; Locale.ROOT keeps the digits the same under any client
        // locale.
        String xCoord = String.format(java.util.Locale.ROOT, "X %.0f", target.f_82479_);
        String zCoord = String.format(java.util.Locale.ROOT, "Z %.0f", target.f_82481_);
        int coordGap = 10;
        // The pair is centred as one block, e.g. two 30-pixel strings plus the 10-pixel gap give
        // 70, starting 35 left of centre.
        int coordWidth = font.m_92895_(xCoord) + coordGap + font.m_92895_(zCoord);
        int coordX = sx - coordWidth / 2;
        // 17 pixels down clears the lower half of the radius-8 diamond.
        int coordY = sy + 17;
        gg.m_280056_(font, xCoord, coordX, coordY, hudTextColor, true);
        gg.m_280056_(font, zCoord, coordX + font.m_92895_(xCoord) + coordGap, coordY, hudTextColor, true);
    }

    /**
     * Draws four diagonal corner brackets and four axis ticks from 12 to 28 pixels out, leaving
     * the centre clear, for 18 ticks after triggerHitConfirm.
     */
    public static void renderHitConfirmReticle(GuiGraphics gg, int cx, int cy, int hudColor) {
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
        if (now > hitConfirmUntilTick) {
            return;
        }

        int color = visibleHudColor(hudColor);
        drawHudLine(gg, cx - 46, cy - 34, cx - 15, cy - 10, color);
        drawHudLine(gg, cx + 46, cy - 34, cx + 15, cy - 10, color);
        drawHudLine(gg, cx - 46, cy + 34, cx - 15, cy + 10, color);
        drawHudLine(gg, cx + 46, cy + 34, cx + 15, cy + 10, color);

        drawHudLine(gg, cx - 28, cy, cx - 12, cy, color);
        drawHudLine(gg, cx + 12, cy, cx + 28, cy, color);
        drawHudLine(gg, cx, cy - 28, cx, cy - 12, color);
        drawHudLine(gg, cx, cy + 12, cx, cy + 28, color);
    }

    /**
     * Draws an even pixel-art diamond.
     */
    private static void drawEvenHudDiamond(GuiGraphics gg, int cx, int cy, int radius, int lineColor, int cornerColor) {
        // Radius is clamped to 2 or more. Each edge is r pixels and the tips are two pixels wide,
        // centred between cx-1 and cx, so r 8 spans x cx-8 to cx+7 and y cy-8 to cy+7.
        int r = Math.max(2, radius);
        for (int i = 0; i < r; i++) {
            drawPixel(gg, cx - 1 - i, cy - r + i, lineColor);
            drawPixel(gg, cx + i, cy - r + i, lineColor);
            drawPixel(gg, cx - r + i, cy + i, lineColor);
            drawPixel(gg, cx + r - 1 - i, cy + i, lineColor);
        }

        // Overdraws the two pixels at each of the four tips in cornerColor, e.g. top tip (cx-1,
        // cy-r) and (cx, cy-r).
        drawPixel(gg, cx - 1, cy - r, cornerColor);
        drawPixel(gg, cx, cy - r, cornerColor);
        drawPixel(gg, cx + r - 1, cy - 1, cornerColor);
        drawPixel(gg, cx + r - 1, cy, cornerColor);
        drawPixel(gg, cx - 1, cy + r - 1, cornerColor);
        drawPixel(gg, cx, cy + r - 1, cornerColor);
        drawPixel(gg, cx - r, cy - 1, cornerColor);
        drawPixel(gg, cx - r, cy, cornerColor);
    }

    private static void drawPixel(GuiGraphics gg, int x, int y, int color) {
        // A 1x1 fill is one GUI pixel.
        gg.m_280509_(x, y, x + 1, y + 1, color);
    }

    /**
     * Integer Bresenham line that draws both endpoints, one 1x1 fill per step.
     */
    private static void drawHudLine(GuiGraphics gg, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        // err tracks the gap between the ideal line and the pixel path; twice its value decides
        // whether x, y or both step.
        int err = dx - dy;
        int x = x0;
        int y = y0;

        while (true) {
            gg.m_280509_(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) {
                break;
            }
            // Both branches can fire on one step, which gives a diagonal move.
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

    /**
     * Camera wording for the status; each state maps to at most one line, all in the opaque HUD
     * colour.
     */
    private static StatusLine cameraStatusLine(int hudColor) {
        int color = visibleHudColor(hudColor);
        return switch (status.state()) {
            case 1 -> RsCameraClientState.isCameraDesignationModeEnabled()
                    ? new StatusLine("SELECT POINT", color, 0, 0) : null;
            // Ticks become seconds at 20 per second, e.g. progress 30 of 100 gives "PAINTING 1.5 /
            // 5.0s".
            case 2 -> new StatusLine(String.format(java.util.Locale.ROOT, "PAINTING %.1f / %.1fs", status.progressTicks() / 20.0D, status.requiredTicks() / 20.0D), color, status.progressTicks(), Math.max(1, status.requiredTicks()));
            case 3 -> new StatusLine(
                    RsCameraClientState.isCameraDesignationPointActive() ? "POINT LOCKED" : "VEHICLE PAINTED",
                    color, status.requiredTicks(), Math.max(1, status.requiredTicks()));
            case 4 -> {
                // With a cooldown, state 4 shows a countdown instead of "TARGET LOST".
                if (status.cooldownTicks() > 0) {
                    int remaining = remainingCooldownTicks();
                    yield new StatusLine(String.format(java.util.Locale.ROOT, "WAIT %.1fs", remaining / 20.0D), color, remaining, Math.max(1, 320));
                }
                yield new StatusLine("TARGET LOST", color, 0, 0);
            }
            case 5 -> new StatusLine(String.format(java.util.Locale.ROOT, "WAIT %.1fs", remainingCooldownTicks() / 20.0D), color, remainingCooldownTicks(), Math.max(1, 320));
            default -> null;
        };
    }

    private static int visibleHudColor(int hudColor) {
        // A colour with zero alpha is made fully opaque with the same RGB, e.g. 0x0055FF55 becomes
        // 0xFF55FF55; any non-zero alpha is kept.
        return (hudColor >>> 24) == 0 ? 0xFF000000 | (hudColor & 0x00FFFFFF) : hudColor;
    }

    /**
     * State 1 blinks amber, shown for ticks 0 to 6 of each 14-tick period; state 2 is steady red
     * and any other non-zero state steady grey.
     */
    private static void renderPilotWarning(GuiGraphics gg, Font font, int sw, long tick) {
        if (warning.state() == 0) {
            return;
        }
        int color;
        String main;
        if (warning.state() == 1) {
            color = 0xFFFFB000;
            main = "DESIGNATED";
            int period = 14;
            if (tick % period >= period / 2) {
                return;
            }
        } else if (warning.state() == 2) {
            color = 0xFFFF3030;
            main = "PAINTED";
        } else {
            color = 0xFFAAAAAA;
            main = "PAINT LOST";
        }

        // Keep pilot warnings near the top of the screen.
        drawCenteredScaled(gg, font, main, sw / 2, 62, 1.55f, color, 0x88000000);
    }

    /**
     * Handheld status, 116 pixels above the screen bottom so it clears the hotbar; the lost flash
     * overrides it just as on the camera HUD.
     */
    private static void renderDesignatorStatus(GuiGraphics gg, Font font, int sw, int sh) {
        long now = currentTick();

        if (isLostFlashActive(now)) {
            if (isLostFlashVisible(now)) {
                drawCentered(gg, font, Component.m_237113_("PAINT LOCK LOST"), sw / 2, sh - 116, 0xFF55FF55);
            }
            return;
        }

        if (status.state() == 0) {
            return;
        }

        StatusLine statusLine = statusLine();
        if (statusLine == null) {
            return;
        }

        String line = statusLine.text();
        int color = statusLine.color();

        // Keep this above the player's hotbar.
        int y = sh - 116;
        // The ship name sits one 12-pixel row above the status line.
        if (status.shipName() != null && !status.shipName().isBlank() && (status.state() == 2 || status.state() == 3)) {
            drawCentered(gg, font, Component.m_237113_(status.shipName()), sw / 2, y - 12, 0xFF55FF55);
        }
        drawCentered(gg, font, Component.m_237113_(line), sw / 2, y, color);
    }

    /**
     * Handheld wording, all in green; state 1 shows nothing, and state 3 is hidden for a handheld
     * point paint.
     */
    private static StatusLine statusLine() {
        return switch (status.state()) {
            case 2 ->
                    new StatusLine(String.format(Locale.ROOT, "PAINTING %.1f / %.1fs", status.progressTicks() / 20.0D, status.requiredTicks() / 20.0D), 0xFF55FF55, status.progressTicks(), Math.max(1, status.requiredTicks()));
            case 1 -> null;
            case 3 -> isHandheldWorldPointPaint()
                    ? null
                    : new StatusLine("VEHICLE PAINTED", 0xFF55FF55, status.requiredTicks(), Math.max(1, status.requiredTicks()));
            case 4 -> {
                if (status.cooldownTicks() > 0) {
                    int remaining = remainingCooldownTicks();
                    yield new StatusLine(String.format(Locale.ROOT, "LOCK LOST - COOLING %.1fs", remaining / 20.0D), 0xFF55FF55, remaining, Math.max(1, 320));
                }
                yield new StatusLine("PAINT LOCK LOST", 0xFF55FF55, 0, 0);
            }
            case 5 ->
                    new StatusLine(String.format(Locale.ROOT, "COOLDOWN %.1fs", remainingCooldownTicks() / 20.0D), 0xFF55FF55, remainingCooldownTicks(), Math.max(1, 320));
            default -> null;
        };
    }


    /**
     * Exact match against the literal, so a null ship name gives false.
     */
    private static boolean isHandheldWorldPointPaint() {
        return "PAINTED POINT".equals(status.shipName());
    }
    /**
     * Counts down the last packet's cooldown by ticks since it arrived, clamped to 0, e.g.
     * cooldown 100 received at 1000, now 1030, gives 70 ("3.5s"). Without a world, elapsed is 0.
     */
    private static int remainingCooldownTicks() {
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ == null ? statusReceivedTick : mc.f_91073_.m_46467_();
        long elapsed = Math.max(0L, now - statusReceivedTick);
        return Math.max(0, status.cooldownTicks() - (int) elapsed);
    }

    /**
     * Game time, or 0 without a world.
     */
    private static long currentTick() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
    }

    /**
     * Active for ages 0 to 39 ticks; the -9999 sentinel gives a huge age and so false.
     */
    private static boolean isLostFlashActive(long now) {
        long age = now - lostFlashStartedTick;
        return age >= 0L && age < 40L;
    }

    private static boolean isLostFlashVisible(long now) {
        long age = now - lostFlashStartedTick;
        // Three 7-tick on-phases at ages 0 to 6, 13 to 19 and 26 to 32, with 6-tick gaps, then off
        // until the flash ends at 40.
        return age >= 0L && ((age < 7L) || (age >= 13L && age < 20L) || (age >= 26L && age < 33L));
    }

    private static void drawCentered(GuiGraphics gg, Font font, Component text, int cx, int y, int color) {
        int w = font.m_92852_(text);
        // Integer halving can put odd-width text one pixel left of true centre.
        gg.m_280614_(font, text, cx - w / 2, y, color, true);
    }

    /**
     * The sound is looked up by id on each call; if it is not registered, or there is no world or
     * player, nothing plays. It plays at the player's position at volume 0.75.
     */
    private static void playDesignatorBeep(float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        SoundEvent beep = ForgeRegistries.SOUND_EVENTS.getValue(DESIGNATOR_BEEP);
        if (beep == null) {
            return;
        }
        mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(), beep, SoundSource.PLAYERS, 0.75f, pitch, false);
    }

    /**
     * Pushes the pose, moves to the centre point and scales, so offsets below are in scaled units;
     * the extra shadow is drawn 1 unit right and down without the font shadow, then the text over
     * it, and the pop restores the transform.
     */
    private static void drawCenteredScaled(GuiGraphics gg, Font font, String text, int cx, int y, float scale, int color, int shadowColor) {
        PoseStack pose = gg.m_280168_();
        pose.m_85836_();
        pose.m_85837_(cx, y, 0);
        pose.m_85841_(scale, scale, 1.0f);
        int w = font.m_92895_(text);
        int x = -w / 2;
        gg.m_280056_(font, text, x + 1, 1, shadowColor, false);
        gg.m_280056_(font, text, x, 0, color, true);
        pose.m_85849_();
    }

    /**
     * Resets every field to the same idle values and sentinels it starts with.
     */
    private static void clear() {
        status = new LaserDesignationStatusS2CPacket(0, 0, 100, 0, "");
        warning = new LaserDesignationWarningS2CPacket(0, 0, "");
        statusUntilTick = -9999L;
        warningUntilTick = -9999L;
        statusReceivedTick = -9999L;
        secondLostBeepTick = -1L;
        lostFlashStartedTick = -9999L;
        hitConfirmUntilTick = -9999L;
    }

    /**
     * Text and colour are what the render code reads; the bar values travel with them.
     */
    private record StatusLine(String text, int color, int barTicks, int barMaxTicks) { }
}

/*
 * Shows a client-side vehicle HUD while the player rides a seat linked to a control block. At the
 * end of each client tick, onClientTick finds the linked control position, either from the seat
 * entity's data or from the seat block. It then loads the colour, the on/off switch and a feature
 * bit mask from the control block entity's persistent data, rebuilds the cached text lines, and
 * throttles fuel and weapon summary requests to the server. onRenderOverlay draws only from those
 * caches and from the other client state holders, so each frame does little work. Losing the
 * world, the player or the seat link, or entering the TV missile view, resets everything through
 * clearHudState.
 */
package com.weldaTo.compat.fuel;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.aws.MissileWarningHudClient;
import com.weldaTo.compat.hud.HudFeatureConfig;
import com.weldaTo.compat.hud.VehicleHudState;
import com.weldaTo.compat.radar.SmallRadarHudClient;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.tvmissile.TvMissileClientState;
import com.weldaTo.compat.weapon.RequestWeaponHudC2SPacket;
import com.weldaTo.compat.weapon.WeaponClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.mod.api.ValkyrienSkies;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class FuelHudClient {

    /**
     * readControlPosFromSeatBlock reads control coordinates only from a block with this registry
     * id.
     */
    private static final ResourceLocation CONTROL_SEAT_ID = new ResourceLocation("valkyrien_warium", "control_seat");
    /**
     * Rendering hooks the Post event of this vanilla overlay, so the HUD is drawn once per frame,
     * after the hotbar.
     */
    private static final ResourceLocation HUD_RENDER_OVERLAY =
            VanillaGuiOverlay.HOTBAR.id();

    /**
     * ARGB with full alpha; restored when the control block has no HudColor entry, has no block
     * entity or fails to read, and when the HUD is cleared.
     */
    private static final int DEFAULT_HUD_COLOR = 0xFF55FF55;
    private static int hudColor = DEFAULT_HUD_COLOR;
    /**
     * Defaults to true, so a control block without a HudEnabled entry shows the HUD.
     */
    private static boolean hudEnabled = true;
    /**
     * One bit per HUD feature; 2047 sets the low eleven bits, so every flag from 1 up to 1024
     * starts on. The bits tested here are 1 compass, 2 position, 4 attitude, 8 speed, 16
     * transponder, 32 fuel, 64 weapons, 128 radar, 256 missile warning and 1024 turret indicator.
     */
    private static int hudFeatureMask = 2047;

    /**
     * Starting both timestamps far in the past makes the first throttle check pass at once: at
     * game time 0, 0 - (-9999) = 9999 is past both the 20-tick and the 5-tick interval.
     */
    private static long lastRequestGameTime = -9999;
    private static long lastWeaponReqGameTime = -9999;

    /**
     * Non-null only while the player rides a seat linked to a control block; null hides the HUD
     * and makes isFeatureEnabled return false.
     */
    private static BlockPos activeControlPos = null;

    // Cached text to keep render cheap
    private static String cachedXLine = "";
    private static String cachedYLine = "";
    private static String cachedZLine = "";
    /**
     * Null means the line is not drawn and adds no width to the attitude block; it is set only
     * when a pitch value could be read.
     */
    private static String cachedPitchLine = null;
    private static String cachedRollLine = null;
    /**
     * Initial and cleared value; rebuilt from VehicleHudState every tick while a control block is
     * linked.
     */
    private static String cachedSpeedLine = "SPD   0.0 m/s";
    /**
     * Set only when the external tank reports a positive capacity.
     */
    private static String cachedExternalFuelLine = null;
    /**
     * Holds at most four per-fluid lines or one placeholder line; cleared and refilled each tick.
     */
    private static final List<String> cachedFuelLines = new ArrayList<>();

        // Seat entity data accessors
        private static final EntityDataAccessor<Integer> ACC_ROLL = SeatEntityEntity.DATA_Roll;
        /**
         * Fallback attitude source, read from the seat's synced entity data when no ship transform
         * is found.
         */
        private static final EntityDataAccessor<Integer> ACC_PITCH = SeatEntityEntity.DATA_Pitch;
        /**
         * Channel sent with weapon HUD requests, clamped to 0..9 before use.
         */
        private static final EntityDataAccessor<Integer> SEAT_CHANNEL_ACC = SeatEntityEntity.DATA_Channel;

    /**
     * Refreshes all HUD state once per client tick. onRenderOverlay only reads the caches and
     * fields set here, so a change to what is shown starts in this method.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases; handling only END keeps the work and the
        // request throttling at once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            clearHudState();
            return;
        }

        Player player = mc.f_91074_;
        // While the player views through a TV missile, the HUD is cleared entirely, so no requests
        // are sent until the view ends.
        if (TvMissileClientState.isViewing()) {
            clearHudState();
            return;
        }

        // Null means the player is not riding a linked seat.
        BlockPos controlPos = resolveLinkedControlPos(player);
        if (controlPos == null) {
            clearHudState();
            return;
        }
        activeControlPos = controlPos.m_7949_();

        // Read HUD settings from the control block entity's persistent data
        try {
            // Settings are re-read every tick, so changes on the control block show up within one
            // tick. Any failure, including a missing block entity, falls back to the defaults
            // instead of keeping earlier values.
            BlockEntity be = mc.f_91073_.m_7702_(activeControlPos);
            if (be != null) {
                CompoundTag tag = be.getPersistentData();
                hudColor = tag.m_128441_("HudColor") ? tag.m_128451_("HudColor") : DEFAULT_HUD_COLOR;
                // An absent HudEnabled entry counts as enabled; when present, the stored boolean
                // decides.
                hudEnabled = !tag.m_128441_("HudEnabled") || tag.m_128471_("HudEnabled");
                // A stored mask is passed through HudFeatureConfig.sanitize; an absent one enables
                // every feature.
                hudFeatureMask = tag.m_128441_("HudFeatureMask")
                        ? HudFeatureConfig.sanitize(tag.m_128451_("HudFeatureMask"))
                        : 2047;
            } else {
                hudColor = DEFAULT_HUD_COLOR;
                hudEnabled = true;
                hudFeatureMask = 2047;
            }
        } catch (Throwable ignored) {
            hudColor = DEFAULT_HUD_COLOR;
            hudEnabled = true;
            hudFeatureMask = 2047;
        }

        // Updated before the text rebuild because the speed line reads VehicleHudState.speedBps.
        VehicleHudState.update(player);
        rebuildCachedHudText(mc, player, activeControlPos);

        // With the HUD switched off, the caches are still rebuilt, but fuel data is dropped and
        // this tick sends no fuel or weapon request and does no radar or missile work.
        if (!hudEnabled) {
            FuelClientState.clear();
            return;
        }

        long gt = mc.f_91073_.m_46467_();

        // Request fuel if needed
        if ((isFeatureEnabled(32)
                || isFeatureEnabled(16)) && (gt - lastRequestGameTime >= 20
                || FuelClientState.lastControlPos == null
                || !FuelClientState.lastControlPos.equals(activeControlPos))) {
            // Both the fuel block and the transponder text depend on the fuel summary. It is
            // re-requested every 20 ticks, or immediately when the stored summary belongs to a
            // different control position, for example after switching seats.
            ModNetworking.INSTANCE.sendToServer(new RequestFuelSummaryC2SPacket(activeControlPos));
            lastRequestGameTime = gt;
        }

        // The turret indicator needs fresher angles, so with bit 1024 on, weapon data is requested
        // every 5 ticks instead of every 20.
        int weaponRequestInterval = isFeatureEnabled(1024) ? 5 : 20;

        // Request weapon HUD summary if needed
        if ((isFeatureEnabled(64)
            || isFeatureEnabled(1024)) && gt - lastWeaponReqGameTime >= weaponRequestInterval) {
            // The seat's current channel goes into the request; it is 0 when it cannot be read.
            int ch = readSeatChannelIfPossible(player);
            ModNetworking.INSTANCE.sendToServer(new RequestWeaponHudC2SPacket(activeControlPos, ch));
            lastWeaponReqGameTime = gt;
        }

        // The radar and missile warning helpers are ticked only while their bit is on, and cleared
        // when it is off.
        if (isFeatureEnabled(128)) {
            SmallRadarHudClient.tick(mc, activeControlPos);
        } else {
            SmallRadarHudClient.clear();
        }

        if (isFeatureEnabled(256)) {
            MissileWarningHudClient.tick(mc, activeControlPos);
        } else {
            MissileWarningHudClient.clear();
        }
    }

    /**
     * Nothing here reads block entities or sends packets; every value comes from cached strings
     * and client state.
     */
    @SubscribeEvent
    // Renders the control-seat HUD after the hotbar overlay
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // The Post event fires for every overlay; accepting only the hotbar id keeps the HUD to a
        // single draw per frame.
        if (event.getOverlay() == null || !event.getOverlay().id().equals(HUD_RENDER_OVERLAY)) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Camera and TV missile views hide the HUD for this frame only; the cached state stays as
        // the last tick left it.
        if (RsCameraClientState.isViewing() || TvMissileClientState.isViewing()) return;
        if (activeControlPos == null || !hudEnabled) return;

        GuiGraphics gg = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        if (isFeatureEnabled(1)) {
            renderCompassTape(gg, font, sw, 8, VehicleHudState.headingDeg);
        }

        if (isFeatureEnabled(256)) {
            MissileWarningHudClient.renderHud(gg, font, sw, hudColor);
        }

        // Top: position (left)
        int compassCenterX = sw / 2;
        // Uses the same 2 px per degree and 60-degree span as renderCompassTape, so the info
        // blocks line up with the tape ends. The half width is 120 px, so on a 480-px screen the
        // tape runs from x 120 to x 360.
        int compassPixelsPerDegree = 2;
        int compassSpanDeg = 60;
        int compassHalfWidthPx = compassSpanDeg * compassPixelsPerDegree;
        int compassLeftEndX = compassCenterX - compassHalfWidthPx;
        int compassRightEndX = compassCenterX + compassHalfWidthPx;
        // The row pitch is the font's f_92710_ field plus 2 px; every stacked text block uses it.
        int lineH = font.f_92710_ + 2;
        int infoBaseY = 46;

        if (isFeatureEnabled(2)) {
            gg.m_280056_(font, cachedXLine, compassLeftEndX, infoBaseY, hudColor, true);
            gg.m_280056_(font, cachedYLine, compassLeftEndX, infoBaseY + lineH, hudColor, true);
            gg.m_280056_(font, cachedZLine, compassLeftEndX, infoBaseY + lineH * 2, hudColor, true);
        }

        // Top: attitude + speed (right)
        int attitudeWidth = Math.max(
            Math.max(cachedPitchLine == null ? 0 : font.m_92895_(cachedPitchLine), cachedRollLine == null ? 0 : font.m_92895_(cachedRollLine)),
            font.m_92895_(cachedSpeedLine));
        // The attitude block is right-aligned as a whole: its widest line (pitch, roll or speed)
        // ends at the compass right end, and the shorter lines share its left edge.
        int attitudeLeftX = compassRightEndX - attitudeWidth;
        if (isFeatureEnabled(4) && cachedPitchLine != null) {
            gg.m_280056_(font, cachedPitchLine, attitudeLeftX, infoBaseY, hudColor, true);
        }
        if (isFeatureEnabled(4) && cachedRollLine != null) {
            gg.m_280056_(font, cachedRollLine, attitudeLeftX, infoBaseY + lineH, hudColor, true);
        }

        if (isFeatureEnabled(8)) {
            gg.m_280056_(font, cachedSpeedLine, attitudeLeftX, infoBaseY + lineH * 2, hudColor, true);
        }

        // Left-middle: XPDR [xxxx] or the received transponder code
        String pdrCode = FuelClientState.transponderCode.isBlank() ? "xxxx" : FuelClientState.transponderCode;
        // A blank transponder code from the fuel summary shows as the xxxx placeholder.
        String pdrText = "XPDR [" + pdrCode + "]";
        int hotbarLeft = sw / 2 - 91;
        // Sits 170 px left of a point 91 px left of centre, but never closer than 10 px to the
        // screen edge. On a 480-px screen, 240 - 91 - 170 = -21, so x becomes 10.
        int xLeft = Math.max(10, hotbarLeft - 170);
        if (isFeatureEnabled(16)) {
            gg.m_280056_(font, pdrText, xLeft, sh / 2, hudColor, true);
        }

        // Left-lower: fuel
        int fuelY = sh - 72 - (font.f_92710_ + 2);
        // The FUEL heading sits one row above sh - 72, and the fluid lines start at sh - 72, with
        // the external tank line first when present.
        int fuelLineY = fuelY + (font.f_92710_ + 2);
        if (isFeatureEnabled(32)) {
            gg.m_280056_(font, "FUEL", xLeft, fuelY, hudColor, true);
            if (cachedExternalFuelLine != null) {
                gg.m_280056_(font, cachedExternalFuelLine, xLeft, fuelLineY, hudColor, true);
                fuelLineY += font.f_92710_ + 2;
            }
            for (String s : cachedFuelLines) {
                gg.m_280056_(font, s, xLeft, fuelLineY, hudColor, true);
                fuelLineY += font.f_92710_ + 2;
            }
        }

        // Right-lower: targets + channel + a few weapon rows
        int wx = sw / 2 + 92;
        // Mirrors the fuel block on the other side of the hotbar: the target count sits one row
        // above sh - 72, the channel at sh - 72, and the weapon rows below that.
        int wy = sh - 72;
        if (isFeatureEnabled(64)) {
            gg.m_280056_(font, "TGRTS: " + WeaponClientState.radarTargets, wx, wy - (font.f_92710_ + 2), hudColor, true);
            gg.m_280056_(font, "CH " + WeaponClientState.channel, wx, wy, hudColor, true);

            // Show only a few rows to avoid clutter
            int ly = wy + (font.f_92710_ + 2);
            // At most six weapon rows are drawn, however long the list is.
            int shown = 0;
            for (String s : WeaponClientState.lines) {
                gg.m_280056_(font, s, wx, ly, hudColor, true);
                ly += (font.f_92710_ + 2);
                if (++shown >= 6) break;
            }
        }
        // Turret indicator next to the attitude block
        if (isFeatureEnabled(1024)) {
            // Placed 34 px right of the attitude block, which is compassRightEndX + 34, and
            // centred vertically on the speed row.
            int turretCenterX = attitudeLeftX + attitudeWidth + 34;
            int turretCenterY = infoBaseY + lineH * 2 + (font.f_92710_ / 2);
            renderTurretIndicator(gg, turretCenterX, turretCenterY, hudColor, WeaponClientState.turretAngleDegrees);
        }

        if (isFeatureEnabled(128)) {
            SmallRadarHudClient.renderHud(gg, font, sw, sh, hudColor);
        }
    }

    /**
     * Rebuilds every cached line from the current player, seat, ship and fuel state. Fuel lines
     * are filled only when the fuel summary belongs to this control position and is at most 40
     * ticks old; otherwise the fuel block shows just its heading.
     */
    private static void rebuildCachedHudText(Minecraft mc, Player player, BlockPos controlPos) {
        cachedXLine = "X " + player.m_146903_();
        cachedYLine = "Y " + player.m_146904_();
        cachedZLine = "Z " + player.m_146907_();
        cachedSpeedLine = String.format(Locale.ROOT, "SPD  %.1f m/s", VehicleHudState.speedBps);
        cachedPitchLine = null;
        cachedRollLine = null;

        Entity seat = player.m_20202_();
        if (seat != null) {
            // The ship's attitude wins; the seat's synced values are used only when no ship or
            // transform is found, and pitch and roll always come from the same source.
            Attitude att = readVsShipAttitude(player, controlPos);
            Integer pitch = att != null ? att.pitchDeg : readSeatPitch(seat);
            Integer roll = att != null ? att.rollDeg : readSeatRoll(seat);
            
            if (pitch != null) {
                cachedPitchLine = "PITCH " + pitch + "°";
            }
            if (roll != null) {
                cachedRollLine = "ROLL  " + roll + "°";
            }
        }

        cachedExternalFuelLine = null;
        cachedFuelLines.clear();

        // A summary for another control position is ignored, so the fuel lines stay empty until a
        // matching reply arrives.
        if (FuelClientState.lastControlPos == null || !FuelClientState.lastControlPos.equals(controlPos)) {
            return;
        }

        long gt = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;
        // With requests every 20 ticks, the 40-tick limit tolerates one missed reply before the
        // fuel lines are dropped.
        if (gt - FuelClientState.lastUpdateGameTime > 40) return;

        if (FuelClientState.externalCapacity > 0) {
            // A null fluid id is labelled as empty.
            String extId = FuelClientState.externalFluidId == null ? "empty" : FuelClientState.externalFluidId;
            String extLabel = simplifyFluidLabel(extId).toUpperCase(Locale.ROOT);
            if (extLabel.isBlank()) extLabel = "EMPTY";
            cachedExternalFuelLine = "EXTERNAL " + extLabel + " " + FuelClientState.externalAmount + " / " + FuelClientState.externalCapacity + " mB";
        }

        // Only the first four entries of lastSummary are shown, in that map's iteration order.
        int line = 0;
        for (Map.Entry<String, long[]> e : FuelClientState.lastSummary.entrySet()) {
            String fluidId = e.getKey();
            long amt = e.getValue()[0];
            long cap = e.getValue()[1];
            String label = simplifyFluidLabel(fluidId).toUpperCase(Locale.ROOT);
            cachedFuelLines.add(label + " " + amt + " / " + cap + " mB");
            line++;
            if (line >= 4) break;
        }

        // When nothing was listed, a positive total capacity shows an empty gauge, such as EMPTY 0
        // / 8000 mB; zero or negative capacity shows NO SOURCE LINKED.
        if (cachedExternalFuelLine == null && cachedFuelLines.isEmpty()) {
            long cap = FuelClientState.totalCapacityAll;
            if (cap > 0) {
                cachedFuelLines.add("EMPTY 0 / " + cap + " mB");
            } else {
                cachedFuelLines.add("NO SOURCE LINKED");
            }
        }
    }

    public static int currentHudColor() {
        return hudColor;
    }

    /**
     * Every check also requires an enabled HUD and an active control position, so all bits read as
     * off while no linked seat is ridden. A value with several bits set returns true if any one of
     * them is on.
     */
    public static boolean isFeatureEnabled(int feature) {
        return hudEnabled && activeControlPos != null && (hudFeatureMask & feature) != 0;
    }

    public static boolean isHudActive() {
        return hudEnabled && activeControlPos != null;
    }

    /**
     * Resets every field listed here to its default and clears the fuel, vehicle, radar, missile
     * warning and weapon client states, so the render pass stops at the null control position.
     */
    private static void clearHudState() {
        activeControlPos = null;
        hudColor = DEFAULT_HUD_COLOR;
        hudEnabled = true;
        hudFeatureMask = 2047;
        cachedXLine = "";
        cachedYLine = "";
        cachedZLine = "";
        cachedPitchLine = null;
        cachedRollLine = null;
        cachedSpeedLine = "SPD   0.0 m/s";
        cachedExternalFuelLine = null;
        cachedFuelLines.clear();
        FuelClientState.clear();
        VehicleHudState.clear();
        SmallRadarHudClient.clear();
        MissileWarningHudClient.clear();
        com.weldaTo.compat.weapon.WeaponClientState.clear();
    }

    /**
     * Draws a five-point outline and a 28-px pointer from the centre. Zero degrees points straight
     * up and positive angles turn clockwise on screen; for example, 90 puts the end point at (cx +
     * 28, cy). A NaN or infinite angle draws nothing.
     */
    private static void renderTurretIndicator(GuiGraphics graphics, int centerX, int centerY, int color, float angleDegrees) {
        if (!Float.isFinite(angleDegrees)) return;

        int cx = centerX;
        int cy = centerY;
        // The vertices are listed in order, with the tip 13 px above the centre; joining each one
        // to the next, with index 4 wrapping to 0, closes the outline.
        int[] px = {cx, cx + 12, cx + 8, cx - 8, cx - 12};
        int[] py = {cy - 13, cy - 4, cy + 11, cy + 11, cy - 4};

        for (int i = 0; i < px.length; i++) {
            int next = (i + 1) % px.length;
            drawHudLine(graphics, px[i], py[i], px[next], py[next], color);
        }

        double radians = Math.toRadians(angleDegrees);
        int endX = cx + (int) Math.round(Math.sin(radians) * 28.0);
        int endY = cy - (int) Math.round(Math.cos(radians) * 28.0);
        drawHudLine(graphics, cx, cy, endX, endY, color);
    }

    /**
     * Integer Bresenham line: it plots 1x1 fills at both endpoints and at every step between, in
     * any direction. For (0,0) to (3,1): dx 3, dy -1, error 2, and it plots (0,0), (1,0), (2,1)
     * and (3,1), then stops.
     */
    private static void drawHudLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0);
        int sy = y0 < y1 ? 1 : -1;
        // The error term tracks both axes at once, and dy is negative, so the two tests choose
        // between an x step, a y step and a diagonal step.
        int error = dx + dy;

        while (true) {
            graphics.m_280509_(x0, y0, x0 + 1, y0 + 1, color);
            if (x0 == x1 && y0 == y1) break;
            int twice = 2 * error;
            if (twice >= dy) {
                error += dy;
                x0 += sx;
            }
            if (twice <= dx) {
                error += dx;
                y0 += sy;
            }
        }
    }

    /**
     * Returns null unless the player's vehicle is a seat entity; control coordinates stored on the
     * seat itself win over those on the seat block's entity.
     */
    private static BlockPos resolveLinkedControlPos(Player player) {
        Entity vehicle = player.m_20202_();
        if (!isSeatEntity(vehicle)) return null;

        BlockPos fromSeatData = readControlPosFromSeat(vehicle);
        if (fromSeatData != null) return fromSeatData;

        return readControlPosFromSeatBlock(player.m_9236_(), vehicle.m_20183_());
    }

    /**
     * Matches on the end of the class name, so any entity class whose name ends in
     * SeatEntityEntity qualifies.
     */
    private static boolean isSeatEntity(Entity entity) {
        if (entity == null) return false;
        String cn = entity.getClass().getName();
        return cn.endsWith("SeatEntityEntity");
    }

    /**
     * Coordinates are floored, so a stored -0.5 becomes -1 rather than 0; a missing key or a read
     * failure gives null.
     */
    private static BlockPos readControlPosFromSeat(Entity seat) {
        try {
            var pt = seat.getPersistentData();
            if (pt == null) return null;

            if (!pt.m_128441_("ControlX") || !pt.m_128441_("ControlY") || !pt.m_128441_("ControlZ")) return null;

            int x = (int) Math.floor(pt.m_128459_("ControlX"));
            int y = (int) Math.floor(pt.m_128459_("ControlY"));
            int z = (int) Math.floor(pt.m_128459_("ControlZ"));
            return new BlockPos(x, y, z);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Accepts only the control_seat block at the seat's position, and its block entity must store
     * all three control coordinates.
     */
    private static BlockPos readControlPosFromSeatBlock(Level level, BlockPos seatPos) {
        try {
            if (level == null || seatPos == null) return null;
            BlockState state = level.m_8055_(seatPos);
            var blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (blockId == null || !CONTROL_SEAT_ID.equals(blockId)) return null;

            BlockEntity be = level.m_7702_(seatPos);
            if (be == null) return null;

            CompoundTag tag = be.getPersistentData();
            if (!tag.m_128441_("ControlX") || !tag.m_128441_("ControlY") || !tag.m_128441_("ControlZ")) return null;

            int x = (int) Math.floor(tag.m_128459_("ControlX"));
            int y = (int) Math.floor(tag.m_128459_("ControlY"));
            int z = (int) Math.floor(tag.m_128459_("ControlZ"));
            return new BlockPos(x, y, z);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Ends the text at rightX by shifting it left by its measured width.
     */
    private static void drawRightAligned(GuiGraphics gg, Font font, String text, int rightX, int y, int color, boolean shadow) {
        int w = font.m_92895_(text);
        gg.m_280056_(font, text, rightX - w, y, color, shadow);
    }

    /**
     * Draws a caret at the centre and a mark every 10 degrees for 60 degrees on each side, at 2 px
     * per degree. Every 30 degrees there is a bar and a direction label, and the heading is
     * printed below. At heading 95.4, the centre mark reads 95 (E) and the leftmost mark reads 35
     * (NE).
     */
    private static void renderCompassTape(GuiGraphics gg, Font font, int screenWidth, int y, float headingDeg) {
        int centerX = screenWidth / 2;
        int pixelsPerDegree = 2;
        int spanDeg = 60;

        // Center caret
        gg.m_280056_(font, "^", centerX - font.m_92895_("^") / 2, y, hudColor, true);

        for (int d = -spanDeg; d <= spanDeg; d += 10) {
            int x = centerX + (int) (d * pixelsPerDegree);
            int deg = normalizeDeg(Math.round(headingDeg + d));

            // d % 30 is 0 for -60, -30, 0, 30 and 60, giving five labelled marks and eight dots.
            if (d % 30 == 0) {
                String lbl = compassLabel(deg);
                gg.m_280056_(font, "|", x, y + 8, hudColor, true);
                gg.m_280056_(font, lbl, x - font.m_92895_(lbl) / 2, y + 18, hudColor, true);
            } else {
                gg.m_280056_(font, ".", x, y + 10, hudColor, true);
            }
        }

        // Zero-padded to three digits, so 7.6 prints as 008.
        String hdg = String.format(Locale.ROOT, "%03.0f", headingDeg);
        gg.m_280056_(font, hdg, centerX - font.m_92895_(hdg) / 2, y + 30, hudColor, true);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative results get 360 added: -10 becomes 350,
     * and 370 becomes 10.
     */
    private static int normalizeDeg(int deg) {
        int d = deg % 360;
        if (d < 0) d += 360;
        return d;
    }

    /**
     * Eight 45-degree sectors: N covers 338 through 22, and each later label starts 45 degrees
     * after the one before, so 67 is NE and 68 is E.
     */
    private static String compassLabel(int deg) {
        // 8-direction labels for readability (Minecraft -Z is North)
        if (deg >= 338 || deg < 23) return "N";
        if (deg < 68) return "NE";
        if (deg < 113) return "E";
        if (deg < 158) return "SE";
        if (deg < 203) return "S";
        if (deg < 248) return "SW";
        if (deg < 293) return "W";
        return "NW";
    }

    /**
     * Drops everything up to the first colon, so "mod:diesel" gives diesel; an id with no colon,
     * or with nothing after the colon, comes back unchanged.
     */
    private static String simplifyFluidLabel(String fluidId) {
        int idx = fluidId.indexOf(':');
        if (idx >= 0 && idx + 1 < fluidId.length()) return fluidId.substring(idx + 1);
        return fluidId;
    }

    /**
     * The channel is clamped to 0..9, so 12 sends 9 and -3 sends 0; a non-seat vehicle, a null
     * value or a read failure sends 0.
     */
    private static int readSeatChannelIfPossible(Player player) {
        try {
            Entity v = player.m_20202_();
            if (!isSeatEntity(v)) return 0;
            Integer ch = v.m_20088_().m_135370_(SEAT_CHANNEL_ACC);
            if (ch == null) return 0;
            int c = ch;
            if (c < 0) c = 0;
            if (c > 9) c = 9;
            return c;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Returns null on any read failure, so the roll line is left out instead of breaking the tick.
     */
    private static Integer readSeatRoll(Entity seat) {
        try {
            return seat.m_20088_().m_135370_(ACC_ROLL);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Integer readSeatPitch(Entity seat) {
        try {
            return seat.m_20088_().m_135370_(ACC_PITCH);
        } catch (Throwable t) {
            return null;
        }
    }

        /**
         * Pitch and roll in whole degrees, as read from a ship transform.
         */
        private static final class Attitude {
            final int pitchDeg;
            final int rollDeg;
            Attitude(int pitchDeg, int rollDeg) {
                this.pitchDeg = pitchDeg;
                this.rollDeg = rollDeg;
            }
        }

    /**
     * Attitude relative to the horizon using ship rotation.
     *
     * We extract:
     * - pitch: angle of ship forward (0,0,-1) above/below global horizon
     * - roll: signed angle that deviates from the ideal quaternion (upright at yaw-only).
     *   This removes yaw so the indicator doesn't rotate when turning on the spot.
     */
    private static Attitude readVsShipAttitude(Player player, BlockPos fallbackBlockPos) {
        // Any exception ends in null, which makes rebuildCachedHudText fall back to the seat's
        // synced values.
        try {
            if (player == null) return null;
            Level level = player.m_9236_();
            if (level == null) return null;

            // Prefer ship managing player (works while riding seats too)
            Ship ship = ValkyrienSkies.getShipManagingEntity(player);
            // Falls back to the ship managing the vehicle, then to the ship managing the control
            // block; the first non-null result is used.
            if (ship == null && player.m_20202_() != null) {
                ship = ValkyrienSkies.getShipManagingEntity(player.m_20202_());
            }
            if (ship == null && fallbackBlockPos != null) {
                ship = ValkyrienSkies.getShipManagingBlock(level, fallbackBlockPos);
            }
            if (ship == null) return null;

            ShipTransform tx = ship.getTransform();
            if (tx == null) return null;

            // Ship rotation (ship-space -> world-space)
            Quaterniond q = new Quaterniond(tx.getShipToWorldRotation());

            // Current ship axes in world-space
            Vector3d forward = new Vector3d(0, 0, -1);
            Vector3d up = new Vector3d(0, 1, 0);
            q.transform(forward);
            q.transform(up);

            // A degenerate rotation leaves no usable axis, so the attitude is reported as unknown.
            if (forward.lengthSquared() < 1e-9 || up.lengthSquared() < 1e-9) return null;
            forward.normalize();
            up.normalize();

            // Pitch: elevation of forward above the global horizon
            double horiz = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
            // For example, forward (0, 0.5, -0.866) gives atan2(0.5, 0.866), which is 30 degrees;
            // a nose-down ship gives negative values.
            double pitchRad = Math.atan2(forward.y, horiz);

            // Roll: deviation from the ideal upright quaternion for this yaw.
            // Right_ideal = up_world x forward (component of forward perpendicular to global up)
            Vector3d worldUp = new Vector3d(0, 1, 0);
            // For a level ship facing -Z, worldUp x forward is (-1, 0, 0), and forward x that is
            // (0, 1, 0), so up matches upNoRoll: sin 0, cos 1, roll 0. The cross product's length
            // equals the horizontal part of forward, which is why it is normalized only after the
            // check.
            Vector3d rightHoriz = worldUp.cross(forward, new Vector3d());
            double rhLen2 = rightHoriz.lengthSquared();
            // Below 1e-9 squared, the horizontal part of forward is about 3e-5 or less, too small
            // to give a stable horizontal right axis.
            if (rhLen2 < 1e-9) {
                // Forward is nearly vertical; keep roll 0
                return new Attitude((int) Math.round(Math.toDegrees(pitchRad)), 0);
            }
            rightHoriz.normalize();
            // Up_ideal = forward x Right_ideal
            Vector3d upNoRoll = forward.cross(rightHoriz, new Vector3d()).normalize();

            // Signed roll = angle between upNoRoll and up, measured around forward.
            // sin = up . rightHoriz, cos = up . upNoRoll
            double sin = up.dot(rightHoriz);
            double cos = up.dot(upNoRoll);
            // atan2 covers the full signed range from -180 to 180 degrees, so an inverted ship
            // reads near 180 instead of folding back.
            double rollRad = Math.atan2(sin, cos);

            int pitchDeg = (int) Math.round(Math.toDegrees(pitchRad));
            int rollDeg = (int) Math.round(Math.toDegrees(rollRad));
            return new Attitude(pitchDeg, rollDeg);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Draws a 140-px scale with ticks every 15 degrees from -60 to 60 and a caret at the clamped
     * roll. width / 120 is integer division and gives 1, so each degree is 1 px and the outer
     * ticks land 60 px from the centre, inside the 70-px half width.
     */
    private static void renderRollIndicator(GuiGraphics gg, int sw, int y, int rollDeg) {
        int roll = Math.max(-60, Math.min(60, rollDeg));
        int cx = sw / 2;
        int width = 140;
        int left = cx - width / 2;
        int right = cx + width / 2;
        int baseY = y;
        gg.m_280509_(left, baseY, right, baseY + 1, 0x80FFFFFF);
        for (int d = -60; d <= 60; d += 15) {
            int x = cx + d * (width / 120);
            // Ticks at multiples of 30 are 8 px tall; the others are 5 px.
            int h = (d % 30 == 0) ? 8 : 5;
            gg.m_280509_(x, baseY - h, x + 1, baseY + 1, 0xFFFFFFFF);
        }
        int caretX = cx + roll * (width / 120);
        gg.m_280509_(caretX - 1, baseY - 12, caretX + 1, baseY - 2, hudColor);
    }

    /**
     * Draws a fixed cross 20 px below screen centre and a ladder of rungs every 10 degrees from
     * -30 to 30, at 2 px per degree, shifted by the clamped pitch. At pitch 10 the offset is -20,
     * so every rung moves 20 px up.
     */
    private static void renderPitchIndicator(GuiGraphics gg, int sw, int sh, int pitchDeg) {
        int cx = sw / 2;
        int cy = sh / 2 + 20;
        int pitch = Math.max(-45, Math.min(45, pitchDeg));
        int offsetY = (int) (-pitch * 2.0);
        gg.m_280509_(cx - 10, cy, cx + 10, cy + 1, hudColor);
        gg.m_280509_(cx, cy - 10, cx + 1, cy + 10, hudColor);
        for (int d = -30; d <= 30; d += 10) {
            int y = cy + offsetY + (int) (d * 2.0);
            // Rungs at multiples of 20 reach 26 px each side of the centre; the others reach 18.
            int len = (d % 20 == 0) ? 26 : 18;
            gg.m_280509_(cx - len, y, cx + len, y + 1, 0xB0FFFFFF);
        }
    }
}

/*
 * Draws one line of text above the hotbar while the entity from m_20202_ is the named seat class
 * and that seat reports a selected radar target. The handler reads the target count, the selection
 * and the target block through the seat's static data accessors. It takes an origin from
 * persistent control tags or the seat position, maps both points through Valkyrien Skies'
 * toWorldCoordinates when that class loads, and prints their m_82554_ value with a ship speed. The
 * speed is kept in shared static fields and recomputed at most every two m_46467_ ticks.
 * Reflective lookups are cached lazily, and any failure falls back to skipping the draw, the raw
 * point or zero.
 */
package com.weldaTo.compat;

import java.lang.reflect.Method;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RadarLockDistanceHudOverlay {

    /**
     * Matched by exact class name, so subclasses of the seat do not count; readSeatInt also loads
     * the class by this name.
     */
    private static final String SEAT_CLASS = "net.mcreator.valkyrienwarium.entity.SeatEntityEntity";

    private static final String TAG_CONTROL_X = "ControlX";
    private static final String TAG_CONTROL_Y = "ControlY";
    private static final String TAG_CONTROL_Z = "ControlZ";

    private static final int SPEED_UPDATE_PERIOD_TICKS = 2;
    /**
     * Long.MIN_VALUE marks that no speed has been computed yet.
     */
    private static long lastSpeedTick = Long.MIN_VALUE;
    private static double cachedShipSpeed = 0.0d;

    private static Method shipGetVelocity;
    private static Method vecX, vecY, vecZ;
    private static Method vsToWorldCoordinates_Level_Vec3;

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91073_ == null) return;

        if (event.getOverlay() == null) return;
        // Runs only after the overlay whose id path is "hotbar", so the text is drawn once for
        // each pass of overlays.
        if (!event.getOverlay().id().m_135815_().equals("hotbar")) return;

        Entity seat = mc.f_91074_.m_20202_();
        if (seat == null) return;
        if (!seat.getClass().getName().equals(SEAT_CLASS)) return;

        Integer targets = readSeatInt(seat, "DATA_Targets");
        Integer selected = readSeatInt(seat, "DATA_SelectedTarget");
        // Both the target count and the selection must be positive, so a selection of 0 hides the
        // readout.
        if (targets == null || selected == null || targets <= 0 || selected <= 0) return;

        Integer tx = readSeatInt(seat, "DATA_TargetX");
        Integer ty = readSeatInt(seat, "DATA_TargetY");
        Integer tz = readSeatInt(seat, "DATA_TargetZ");
        if (tx == null || ty == null || tz == null) return;

        Vec3 originRaw = readRadarOrigin(seat);
        // Adding 0.5 aims at the block centre, so block (10, 64, -3) becomes (10.5, 64.5, -2.5).
        Vec3 targetRaw = new Vec3(tx + 0.5D, ty + 0.5D, tz + 0.5D);

        Vec3 originWorld = toWorldCoordinatesIfPossible(mc.f_91073_, originRaw);
        Vec3 targetWorld = toWorldCoordinatesIfPossible(mc.f_91073_, targetRaw);
        double distanceMeters = originWorld.m_82554_(targetWorld);

        long now = mc.f_91073_.m_46467_();
        // Refreshes on the first frame, when the tick counter goes backwards, or after two ticks.
        // With the last update at 100, tick 101 reuses the cached speed and tick 102 recomputes
        // it.
        if (lastSpeedTick == Long.MIN_VALUE || now < lastSpeedTick || (now - lastSpeedTick) >= SPEED_UPDATE_PERIOD_TICKS) {
            // The speed shown is that of the ship whose world box holds the block of the target
            // point (a ship manages only positions in its shipyard). It is 0 when no ship is found.
            BlockPos shipPos = BlockPos.m_274446_(targetWorld);
            cachedShipSpeed = getExactClientShipSpeed(mc.f_91073_, shipPos);
            lastSpeedTick = now;
        }

        String top = String.format("%.1f m  |  SPD: %.1f m/s", distanceMeters, cachedShipSpeed);

        try {
            // Any drawing error is swallowed so this readout cannot break the rest of the frame.
            drawAboveHotbar(event.getGuiGraphics(), mc, top, -10);
        } catch (Throwable ignored) {}
    }

    private static Vec3 toWorldCoordinatesIfPossible(Level level, Vec3 pos) {
        try {
            // The lookup is retried on every call until a class loads, and is reused once cached.
            if (vsToWorldCoordinates_Level_Vec3 == null) {
                Class<?> clazz = null;
                String[] candidates = new String[] {
                        "org.valkyrienskies.mod.common.VSGameUtilsKt",
                        "org.valkyrienskies.mod.common.VSGameUtils"
                };
                // Candidates are tried in order, and the first one that loads wins.
                for (String name : candidates) {
                    try {
                        clazz = Class.forName(name);
                        break;
                    } catch (Throwable ignored) {}
                }
                if (clazz != null) {
                    vsToWorldCoordinates_Level_Vec3 = clazz.getMethod("toWorldCoordinates", Level.class, Vec3.class);
                    vsToWorldCoordinates_Level_Vec3.setAccessible(true);
                }
            }

            if (vsToWorldCoordinates_Level_Vec3 == null) return pos;

            Object out = vsToWorldCoordinates_Level_Vec3.invoke(null, level, pos);
            // Returns the unmapped point if the call fails or yields anything other than a Vec3.
            if (!(out instanceof Vec3)) return pos;
            return (Vec3) out;
        } catch (Throwable t) {
            return pos;
        }
    }

    private static double getExactClientShipSpeed(Level level, BlockPos pos) {
        try {
            // Only the first ship from the intersecting set is used, and an empty set gives 0.
            Iterator<?> ships = ValkyrienSkiesHelper.getShipsIntersecting(level, new AABB(pos)).iterator();
            if (!ships.hasNext()) return 0.0D;

            Object vel = shipGetVelocity(ships.next());
            double x = callVec(vel, 'x');
            double y = callVec(vel, 'y');
            double z = callVec(vel, 'z');
            // Magnitude of the velocity, so components (3, 0, 4) give 5.
            return Math.sqrt(x * x + y * y + z * z);
        } catch (Throwable t) {
            return 0.0D;
        }
    }

    private static Object shipGetVelocity(Object ship) throws Exception {
        if (shipGetVelocity == null) {
            // Cached from the first ship's class and then reused for every later ship.
            shipGetVelocity = ship.getClass().getMethod("getVelocity");
            shipGetVelocity.setAccessible(true);
        }
        return shipGetVelocity.invoke(ship);
    }

    private static double callVec(Object vec, char axis) throws Exception {
        Method m;
        // Any axis other than 'x' or 'y' falls through to z. Each accessor is cached from the
        // class of the first vector it sees.
        if (axis == 'x') {
            if (vecX == null) vecX = vec.getClass().getMethod("x");
            m = vecX;
        } else if (axis == 'y') {
            if (vecY == null) vecY = vec.getClass().getMethod("y");
            m = vecY;
        } else {
            if (vecZ == null) vecZ = vec.getClass().getMethod("z");
            m = vecZ;
        }
        return ((Number) m.invoke(vec)).doubleValue();
    }

    private static void drawAboveHotbar(GuiGraphics gg, Minecraft mc, String text, int yOffset) {
        Font font = mc.f_91062_;
        // Centres the text: 320 from m_85445_ and a text width of 100 give x = 110. With 240 from
        // m_85446_ and offset -10, y = 195.
        int x = (mc.m_91268_().m_85445_() - font.m_92895_(text)) / 2;
        int y = mc.m_91268_().m_85446_() - 35 + yOffset;
        gg.m_280056_(font, text, x, y, 0xFF00FF00, true);
    }

    // Reads a synced int from the seat entity via its public static data accessor field.
    private static Integer readSeatInt(Entity seat, String field) {
        try {
            // The class and field are looked up on every call. A missing class or field yields
            // null, which the caller treats as no lock.
            Class<?> cls = Class.forName(SEAT_CLASS);
            Object acc = cls.getField(field).get(null);
            return seat.m_20088_().m_135370_((EntityDataAccessor<Integer>) acc);
        } catch (Throwable t) {
            return null;
        }
    }

    // Uses the seat's stored control position if present, otherwise the seat's own position.
    private static Vec3 readRadarOrigin(Entity seat) {
        try {
            CompoundTag pt = seat.getPersistentData();
            // Only the X tag is checked, and Y and Z are read together with it.
            if (pt.m_128441_(TAG_CONTROL_X)) {
                return new Vec3(pt.m_128459_(TAG_CONTROL_X), pt.m_128459_(TAG_CONTROL_Y), pt.m_128459_(TAG_CONTROL_Z));
            }
        } catch (Throwable ignored) {}
        // Reached when the X tag is absent or reading the tags throws.
        return seat.m_20182_();
    }
}

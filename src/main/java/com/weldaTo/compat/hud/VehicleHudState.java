package com.weldaTo.compat.hud;

import net.mcreator.valkyrienwarium.procedures.SpeedProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * HUD state for Valkyrien Warium vehicles.
 * Tracks smoothed compass heading and ground speed so the HUD can show
 * rotational compass and speedometer while the player is riding a vehicle.
 */
public class VehicleHudState {
    // Compass directions (16-point), labels used for banner
    private static final String[] COMPASS_16 = {
        "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
        "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"
    };

    // Smoothed state
    public static boolean active = false;
    /**
     * Stored in [0, 360). 0 is north (-Z) and 90 is east (+X).
     */
    public static float headingDeg = 0f;       // smoothed degrees [0..360)
    public static double speedBps = 0.0;       // smoothed speed in blocks per second

    // Tuning
    private static final float HEADING_ALPHA = 0.18f; // lower = smoother
    /**
     * Each update moves the value 12% of the way toward the new sample.
     */
    private static final double SPEED_ALPHA = 0.12;   // exponential moving average

    private static Vec3 lastVehiclePos = null;
    public static void clear() {
        active = false;
        headingDeg = 0f;
        speedBps = 0;
        lastVehiclePos = null;
    }

    /**
     * Update state from the current vehicle.
     */
    public static void update(Player player) {
        update(player, null);
    }

    public static void update(Player player, BlockPos controlPos) {
        // Not riding anything resets all state, so the next ride starts fresh.
        Entity vehicle = player.m_20202_();
        if (vehicle == null) {
            clear();
            return;
        }
        active = true;

        // Prefer ship-orientation heading when available.
        Float shipHeading = readVehicleNoseHeadingDeg(player, vehicle, controlPos);
        float targetHeading;
        if (shipHeading != null) {
            targetHeading = shipHeading;
        } else {
            // Fallback when no heading could be derived from the ship or control node.
            float yaw = player.m_146908_();
            // Yaw 0 faces +Z (south). Adding 180 puts it on the compass scale, e.g. yaw 0 gives
            // 180 (S).
            targetHeading = (yaw + 180.0F) % 360.0F;
            if (targetHeading < 0) targetHeading += 360.0F;
        }

        // Smooth heading to avoid jitter
        float delta = Mth.m_14177_(targetHeading - headingDeg);
        headingDeg = (headingDeg + delta * HEADING_ALPHA) % 360f;
        if (headingDeg < 0) headingDeg += 360f;

        // Prefer VW's SpeedProcedure
        double instBps = SpeedProcedure.execute(player.m_9236_(), player);
        if (instBps > 0.0) {
            speedBps += (instBps - speedBps) * SPEED_ALPHA;
            // Clearing the last position makes the fallback start from zero instead of a stale
            // jump.
            lastVehiclePos = null; // invalidate pos-delta fallback
            return;
        }

        // Fallback: derive speed from position delta if the procedure reports no speed
        Vec3 pos = vehicle.m_20182_();
        if (lastVehiclePos != null) {
            double distPerTick = pos.m_82554_(lastVehiclePos);
            // Treats one update call as one tick at 20 ticks per second, e.g. 0.5 blocks moved
            // gives 10 blocks per second.
            instBps = distPerTick * 20.0;
            speedBps += (instBps - speedBps) * SPEED_ALPHA;
        } else {
            // The first fallback sample has no previous position, so speed starts at zero.
            speedBps = 0;
        }
        lastVehiclePos = pos;
    }

    /**
     * Ship-aware heading: transform the node's local forward axis into world space
     * and compute atan2(dx, -dz).
     *
     * This returns null if neither a ship nor a control node facing is available.
     */
    private static Float readVehicleNoseHeadingDeg(Player player, Entity vehicle, BlockPos controlPos) {
        try {
            if (player == null || vehicle == null) return null;
            Level level = player.m_9236_();
            // May be null, in which case forward defaults to -Z below.
            Direction localForward = readControlNodeFacing(level, controlPos);

            // Prefer the ship that manages the control node block, then the vehicle, then the player.
            org.valkyrienskies.core.api.ships.Ship ship = null;
            if (level != null && controlPos != null) {
                ship = ValkyrienSkies.getShipManagingBlock(level, controlPos);
            }
            if (ship == null) {
                ship = ValkyrienSkies.getShipManagingEntity(vehicle);
            }
            if (ship == null) {
                ship = ValkyrienSkies.getShipManagingEntity(player);
            }

            // Local forward; defaults to -Z when the control node has no facing.
            Vector3d forward;
            if (localForward != null) {
                forward = new Vector3d(localForward.m_122429_(), localForward.m_122430_(), localForward.m_122431_());
            } else {
                forward = new Vector3d(0.0, 0.0, -1.0);
            }

            // If we have a ship, transform to world space with ShipToWorld rotation.
            if (ship != null) {
                ShipTransform tx = ship.getTransform();
                if (tx != null) {
                    Quaterniond q = new Quaterniond(tx.getShipToWorldRotation());
                    q.transform(forward); // now world-space forward
                }
            } else {
                // No ship found; fall back to world-axis facing only if the control block has a facing.
                if (localForward == null) return null;
            }

            return headingFromWorldVector(forward);
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static Direction readControlNodeFacing(Level level, BlockPos controlPos) {
        try {
            if (level == null || controlPos == null) return null;
            BlockState state = level.m_8055_(controlPos);
            if (state == null) return null;
            // A horizontal-facing property is used directly. A full facing counts only when it
            // points sideways, since up or down has no compass heading.
            if (state.m_61138_(BlockStateProperties.f_61374_)) {
                return state.m_61143_(BlockStateProperties.f_61374_);
            }
            if (!state.m_61138_(BlockStateProperties.f_61372_)) {
                return null;
            }
            Direction dir = state.m_61143_(BlockStateProperties.f_61372_);
            return dir.m_122434_().m_122479_() ? dir : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Float headingFromWorldVector(Vector3d forward) {
        if (forward == null) return null;
        double x = forward.x;
        double z = forward.z;
        double len2 = x * x + z * z;
        // A vector pointing almost straight up or down has no usable horizontal direction.
        if (len2 < 1.0e-9) return null;
        // Maps -Z to 0 and +X to 90, e.g. (0, 0, 1) gives 180.
        double deg = Math.toDegrees(Math.atan2(x, -z));
        deg %= 360.0;
        if (deg < 0) deg += 360.0;
        return (float) deg;
    }

    /**
     * Return the smoothed compass label like "N", "NNE", etc.
     */
    public static String getCompassLabel() {
        float deg = headingDeg;
        // Normalize to [0,360)
        deg = ((deg % 360f) + 360f) % 360f;
        // Rounds to the nearest 22.5-degree step, e.g. 350 gives 15.56, rounds to 16, and & 15
        // wraps it to 0 (N).
        int idx = Math.round(deg / 22.5f) & 15; // 16 steps
        return COMPASS_16[idx];
    }

    /** Return smoothed heading in degrees [0..360). */
    public static float getHeadingDegrees() { return headingDeg; }
}

/*
 * Client-side copy of the last weapon HUD reply, held in static fields; clear resets every field
 * to its empty value.
 */
package com.weldaTo.compat.weapon;

import com.weldaTo.compat.laserdesignator.LaserTargetHudSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class WeaponClientState {

    public static int channel = 0;
    public static List<String> lines = new ArrayList<>();
    public static long lastUpdateTick = 0L;
    public static long controlPosLong = 0L;
    public static int radarTargets = 0;
    public static boolean laserStrikeCapable = false;
    /**
     * NaN means no turret angle is known.
     */
    public static float turretAngleDegrees = Float.NaN;
    public static List<LaserTargetHudSnapshot> laserTargets = new ArrayList<>();

    public static void clear() {
        channel = 0;
        lines.clear();
        lastUpdateTick = 0L;
        controlPosLong = 0L;
        radarTargets = 0;
        laserStrikeCapable = false;
        turretAngleDegrees = Float.NaN;
        laserTargets.clear();
    }

    /**
     * A null position never matches, and neither does a stored value of 0, which stands for no
     * control; otherwise the packed positions are compared.
     */
    public static boolean matchesControl(BlockPos controlPos) {
        if (controlPos == null) {
            return false;
        }
        return controlPosLong != 0L && controlPosLong == controlPos.m_121878_();
    }
}

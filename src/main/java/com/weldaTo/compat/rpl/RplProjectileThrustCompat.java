/*
 * Holds thrust factors for use while the mod with id ritchiesprojectilelib is loaded. useRplThrust
 * returns the given RPL factor when that mod is present and the caller's original factor
 * otherwise, checking the mod list again on every call.
 */
package com.weldaTo.compat.rpl;

import net.minecraftforge.fml.ModList;

public final class RplProjectileThrustCompat {
    private static final String RPL_MODID = "ritchiesprojectilelib";

    // RPL-only thrust values.
    public static final double SMALL_ROCKET_RPL_THRUST = 1.12D;
    public static final double FIRE_SPEAR_RPL_THRUST = 1.12D;
    public static final double RADAR_SPEAR_RPL_THRUST = 1.05D;
    public static final double SEEKER_SPEAR_RPL_THRUST = 1.05D;
    public static final double STRIKE_SPEAR_RPL_THRUST = 1.05D;
    public static final double IR_MISSILE_RPL_THRUST = 1.05D;
    public static final double LARGE_RADAR_MISSILE_RPL_THRUST = 1.05D;

    private RplProjectileThrustCompat() {
    }

    public static double useRplThrust(double originalFactor, double rplFactor) {
        return ModList.get().isLoaded(RPL_MODID) ? rplFactor : originalFactor;
    }
}

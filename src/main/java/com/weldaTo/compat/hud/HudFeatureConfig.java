/*
 * Bit flags, one per optional HUD element, combined into an int mask stored on the node; bits 0 to
 * 10 are in use.
 */
package com.weldaTo.compat.hud;

/** Bit flags controlling optional Pilot HUD panels per node. */
public final class HudFeatureConfig {
    public static final int COMPASS = 1 << 0;
    public static final int COORDINATES = 1 << 1;
    public static final int ATTITUDE = 1 << 2;
    public static final int SPEED = 1 << 3;
    public static final int TRANSPONDER = 1 << 4;
    public static final int FUEL = 1 << 5;
    public static final int WEAPONS = 1 << 6;
    public static final int RADAR = 1 << 7;
    public static final int MISSILE_WARNING = 1 << 8;
    public static final int RETICLE = 1 << 9;
    public static final int TURRET_INDICATOR = 1 << 10;
    /**
     * Covers bits 0 to 10, which is 0x7FF.
     */
    public static final int ALL = COMPASS | COORDINATES | ATTITUDE | SPEED | TRANSPONDER
        | FUEL | WEAPONS | RADAR | MISSILE_WARNING | RETICLE | TURRET_INDICATOR;

    private HudFeatureConfig() {
    }

    /**
     * Clears any bit outside ALL, e.g. 0x1801 becomes 0x001, leaving only COMPASS. The screen and
     * the packet both pass stored or received masks through here.
     */
    public static int sanitize(int mask) {
        return mask & ALL;
    }
}

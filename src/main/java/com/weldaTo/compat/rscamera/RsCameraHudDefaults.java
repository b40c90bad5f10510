package com.weldaTo.compat.rscamera;

/**
 * Shared defaults for the RS camera HUD color.
 */
public final class RsCameraHudDefaults {
    /**
     * Keep DEFAULT_HUD_HEX equal to the RGB part of this fully opaque value.
     */
    public static final int DEFAULT_HUD_COLOR = 0xFF55FF55; // #55FF55
    public static final String DEFAULT_HUD_HEX = "#55FF55";

    private RsCameraHudDefaults() {
    }
}

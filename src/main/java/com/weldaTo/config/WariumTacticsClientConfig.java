/*
 * Declares the client-side config spec, built once in the static initializer with a hud section
 * and a soflam section.
 */
package com.weldaTo.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class WariumTacticsClientConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue RADAR_HUD_GUI_SCALE;
    public static final ForgeConfigSpec.BooleanValue SOFLAM_TOGGLE_USE;

    static {
        final ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Client-side HUD rendering options")
                .push("hud");

        // Stored under hud.radarHudGuiScale; Forge replaces a file value outside 0 to 8 with the
        // default 0.
        RADAR_HUD_GUI_SCALE = b
                .comment(
                        "Independent GUI scale for the pilot NOSE RADAR HUD panel.",
                        "0 = follow Minecraft's normal GUI scale.",
                        "1-8 = render the radar HUD as if Minecraft's GUI scale were set to that value.",
                        "Example: set this to 3 to keep the radar at GUI scale 3 while Minecraft itself is at GUI scale 4."
                )
                .defineInRange("radarHudGuiScale", 0, 0, 8);

        // Closing hud here keeps the SOFLAM key out of that section.
        b.pop();

        b.comment("SOFLAM input options")
                .push("soflam");

        SOFLAM_TOGGLE_USE = b
                .comment(
                        "Use right-click as a toggle for the SOFLAM optics.",
                        "false = hold right-click to use the SOFLAM.",
                        "true = right-click once to enter and again to leave the SOFLAM view."
                )
                .define("toggleUse", false);

        b.pop();

        // SPEC is built only after every push has been popped, so all fields above are already
        // assigned when it exists.
        SPEC = b.build();
    }

    /**
     * No instances; the class only holds static config handles.
     */
    private WariumTacticsClientConfig() {
    }
}

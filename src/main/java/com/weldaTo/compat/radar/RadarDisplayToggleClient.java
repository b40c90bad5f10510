package com.weldaTo.compat.radar;

import com.weldaTo.compat.ModNetworking;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;

/**
 * Client-side toggle for "radar screens" UI in seated mode.
 *
 * Toggling ON requests the server to open the modular radar map; toggling OFF closes the map
 * and clears the small radar HUD.
 *
 * NOTE: this feature is only active while the player is seated.
 */
public final class RadarDisplayToggleClient {
    private RadarDisplayToggleClient() {}

    /** Whether radar-related client UI is currently allowed to be visible. */
    private static boolean radarScreensVisible = false;

    /**
     * One-shot guard: when the user turns the toggle ON, we request the server to open the map.
     * If the player toggles OFF, we force-close the map and clear this guard so an in-flight
     * open packet won't re-open the map while the screens are disabled.
     */
    private static boolean allowNextModularRadarOpen = false;

    private static final TextColor RADAR_ON_COLOR = TextColor.m_131266_(0x55FF55);
    private static final TextColor RADAR_OFF_COLOR = TextColor.m_131266_(0xFFAA00);

    public static boolean isRadarScreensVisible() {
        return radarScreensVisible;
    }

    /** Consume a one-shot permission to open the Modular Radar map. */
    public static boolean consumeModularRadarOpenPermit() {
        // Returns true at most once per grant; every call clears the permit.
        if (!allowNextModularRadarOpen) return false;
        allowNextModularRadarOpen = false;
        return true;
    }

    /**
     * Safety gate: if the player is not currently seated, ensure the UI is OFF.
     */
    public static void tickSeatedGate(Minecraft mc) {
        // With no client player, everything is reset and the small HUD is cleared.
        if (mc == null || mc.f_91074_ == null) {
            // If the client player isn't present, ensure we don't keep toggles ON.
            radarScreensVisible = false;
            allowNextModularRadarOpen = false;
            SmallRadarHudClient.clear();
            return;
        }

        // This only acts when the player is unseated and either the flag is on or the map is open.
        if (!isPlayerSeated(mc.f_91074_.m_20202_()) && (radarScreensVisible || mc.f_91080_ instanceof ModularRadarMapScreen)) {
            setVisible(mc, false);
        }
    }

    /** Toggles the radar display state and applies it immediately. */
    public static void toggle(Minecraft mc) {
        if (mc == null || mc.f_91074_ == null) return;
        if (!isPlayerSeated(mc.f_91074_.m_20202_())) return;

        // The toggle counts as on if the flag is set or a map is open. An open map with the flag
        // off therefore toggles to off and closes.
        final boolean openState = !(radarScreensVisible || mc.f_91080_ instanceof ModularRadarMapScreen);
        if (openState) {
            radarScreensVisible = true;
            // The permit is set before the request is sent, so the server's reply is allowed to
            // open the map once.
            allowNextModularRadarOpen = true;
            // Let the server enforce "linked Modular Radar" logic.
            ModNetworking.INSTANCE.sendToServer(new RequestOpenModularRadarMapC2SPacket(BlockPos.f_121853_));
        } else {
            setVisible(mc, false);
        }
        // Sent after the state change, and only when the player is seated.
        message(mc, openState);
    }

    private static void setVisible(Minecraft mc, boolean visible) {
        radarScreensVisible = visible;
        if (!radarScreensVisible) {
            // Clearing the permit makes a late open reply get ignored after switching off.
            allowNextModularRadarOpen = false;
            SmallRadarHudClient.clear();
            if (mc != null && mc.f_91080_ instanceof ModularRadarMapScreen) {
                mc.m_91152_(null);
            }
        }
    }

    private static boolean isPlayerSeated(Entity vehicle) {
        if (vehicle == null) return false;
        String cls = vehicle.getClass().getName();
        // The suffix match is case-sensitive. The second test needs "valkyrienwarium" exactly,
        // plus "seat" in any case.
        return cls.endsWith("SeatEntityEntity")
                || (cls.contains("valkyrienwarium") && cls.toLowerCase(Locale.ROOT).contains("seat"));
    }

    private static void message(Minecraft mc, boolean visible) {
        if (mc == null || mc.f_91074_ == null) return;
        MutableComponent msg = Component.m_237113_(visible ? "RADAR SCREENS: ON" : "RADAR SCREENS: OFF");
        msg.m_6270_(Style.f_131099_.m_131148_(visible ? RADAR_ON_COLOR : RADAR_OFF_COLOR));
        mc.f_91074_.m_5661_(msg, true);
    }
}

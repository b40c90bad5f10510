package com.weldaTo.compat.radar;

import net.minecraft.client.Minecraft;

public final class ModularRadarMapClient {
    private ModularRadarMapClient() {}

    public static void open(ModularRadarSnapshot snapshot) {
        var mc = Minecraft.m_91087_();
        if (mc == null) return;

        // If radar screens are hidden, force-close the map and consume the open permit, otherwise it could
        // pop open as soon as the toggle flips back on.
        if (!RadarDisplayToggleClient.isRadarScreensVisible()) {
            if (mc.f_91080_ instanceof ModularRadarMapScreen) {
                mc.m_91152_(null);
            }
            RadarDisplayToggleClient.consumeModularRadarOpenPermit();
            return;
        }

        // One-shot open (so toggling icons OFF can close an open map reliably)
        if (!RadarDisplayToggleClient.consumeModularRadarOpenPermit()) return;

        if (snapshot == null || !snapshot.validRadar()) {
            return;
        }

        if (!snapshot.functional()) {
            // Do not show radar UI for a radar that is not functional.
            return;
        }

        mc.m_91152_(new ModularRadarMapScreen(snapshot));
    }

    public static void update(ModularRadarSnapshot snapshot) {
        var mc = Minecraft.m_91087_();
        if (mc == null) return;

        if (!RadarDisplayToggleClient.isRadarScreensVisible()) {
            // Don't force-open radar UI because a packet arrived. Also ensure an open screen closes promptly.
            if (mc.f_91080_ instanceof ModularRadarMapScreen) {
                mc.m_91152_(null);
            }
            return;
        }

        // Updates only change a map that is already open; they never open one.
        if (mc.f_91080_ instanceof ModularRadarMapScreen map) {
            // An open map closes as soon as its radar stops being valid or functional.
            if (snapshot == null || !snapshot.validRadar() || !snapshot.functional()) {
                mc.m_91152_(null);
            } else {
                map.updateSnapshot(snapshot);
            }
        }
    }
}

package com.weldaTo.compat.camera;

import net.minecraft.client.Minecraft;

/**
 * RemoteSightClientState
 *
 * Small client-side state bag for the Remote Sight mode.
 */
public final class RemoteSightClientState {
    private RemoteSightClientState() {}

    /** Flag indicating whether remote sight is currently active. */
    public static boolean active = false;
    /** Cursor X position. */
    public static double cursorX = 0.0;
    /** Cursor Y position. */
    public static double cursorY = 0.0;
    /** Aim angles while driving remote sight. */
    public static float aimYaw = 0f;
    public static float aimPitch = 0f;

    /** Centers the cursor on the window and resets the aim angles. */
    public static void resetToCenter() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91268_() == null) return;
        cursorX = mc.m_91268_().m_85445_() * 0.5;
        cursorY = mc.m_91268_().m_85446_() * 0.5;
        aimYaw = 0f;
        aimPitch = 0f;
    }
}

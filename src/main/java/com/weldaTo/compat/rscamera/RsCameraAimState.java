/*
 * Keeps one aim record per player id in a concurrent map, written by the camera packets and read
 * through getters that fall back to zero or false when a player has no record. Each setter
 * replaces the whole record, so setOffsets also erases any camera pose stored earlier, and clear
 * drops the record.
 */
package com.weldaTo.compat.rscamera;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;

public final class RsCameraAimState {
    /**
     * yaw and pitch hold the offsets; cameraYaw and cameraPitch mean something only when
     * hasCameraPose is true, since setOffsets fills them with zero.
     */
    private record Aim(float yaw, float pitch, float cameraYaw, float cameraPitch, boolean hasCameraPose) {}

    private static final Map<UUID, Aim> AIMS = new ConcurrentHashMap<>();

    private RsCameraAimState() {}

    public static void setOffsets(UUID playerId, float yawOffset, float pitchOffset) {
        if (playerId == null) return;
        // Both offsets pass through Mth.m_14036_ with bounds -90 and 90 before they are stored.
        float y = Mth.m_14036_(yawOffset, -90f, 90f);
        float p = Mth.m_14036_(pitchOffset, -90f, 90f);
        AIMS.put(playerId, new Aim(y, p, 0f, 0f, false));
    }

    public static void setCameraPose(UUID playerId, float yawOffset, float pitchOffset, float cameraYaw, float cameraPitch) {
        if (playerId == null) return;
        // A non-finite value rejects the whole call and leaves the previous record untouched.
        if (!Float.isFinite(yawOffset) || !Float.isFinite(pitchOffset) || !Float.isFinite(cameraYaw) || !Float.isFinite(cameraPitch)) {
            return;
        }
        float y = Mth.m_14036_(yawOffset, -90f, 90f);
        float p = Mth.m_14036_(pitchOffset, -90f, 90f);
        // Camera yaw alone goes through Mth.m_14177_ instead of the -90 and 90 bounds used for the
        // other three values.
        float cy = Mth.m_14177_(cameraYaw);
        float cp = Mth.m_14036_(cameraPitch, -90f, 90f);
        AIMS.put(playerId, new Aim(y, p, cy, cp, true));
    }

    public static float getYaw(UUID playerId) {
        Aim aim = playerId == null ? null : AIMS.get(playerId);
        return aim == null ? 0f : aim.yaw;
    }

    public static float getPitch(UUID playerId) {
        Aim aim = playerId == null ? null : AIMS.get(playerId);
        return aim == null ? 0f : aim.pitch;
    }

    public static boolean hasCameraPose(UUID playerId) {
        Aim aim = playerId == null ? null : AIMS.get(playerId);
        return aim != null && aim.hasCameraPose;
    }

    public static float getCameraYaw(UUID playerId) {
        Aim aim = playerId == null ? null : AIMS.get(playerId);
        return aim == null ? 0f : aim.cameraYaw;
    }

    public static float getCameraPitch(UUID playerId) {
        Aim aim = playerId == null ? null : AIMS.get(playerId);
        return aim == null ? 0f : aim.cameraPitch;
    }

    public static void clear(UUID playerId) {
        if (playerId == null) return;
        AIMS.remove(playerId);
    }
}

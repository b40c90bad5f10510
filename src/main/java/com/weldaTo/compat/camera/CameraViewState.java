/*
 * Stores each player's camera session in a WT_Camera compound inside the player's persistent data:
 * the viewing flag, the active camera entity id, and a return pose with its dimension and a
 * restore-on-exit flag. storeReturn records the current position, angles and dimension and sets
 * restore-on-exit. restoreReturn teleports back only within the same dimension, and clearReturn
 * removes those keys. The packet handlers read getActiveCameraId so they accept input only for the
 * player's own camera.
 */
package com.weldaTo.compat.camera;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Tracks player camera session state (viewing, return pose, active camera id). */
public final class CameraViewState {
    private CameraViewState() {}

    private static final String TAG_ROOT = "WT_Camera";
    private static final String TAG_VIEWING = "Viewing";
    private static final String TAG_RETURN_X = "ReturnX";
    private static final String TAG_RETURN_Y = "ReturnY";
    private static final String TAG_RETURN_Z = "ReturnZ";
    private static final String TAG_RETURN_YAW = "ReturnYaw";
    private static final String TAG_RETURN_PITCH = "ReturnPitch";
    private static final String TAG_RETURN_DIM = "ReturnDim";
    private static final String TAG_ACTIVE_CAM_ID = "ActiveCamId";
    private static final String TAG_RESTORE_ON_EXIT = "RestoreOnExit";

    private static CompoundTag root(Player player) {
        CompoundTag p = player.getPersistentData();
        // Created on demand, so every accessor writes into the compound that stays stored in
        // persistent data.
        if (!p.m_128441_(TAG_ROOT)) p.m_128365_(TAG_ROOT, new CompoundTag());
        return p.m_128469_(TAG_ROOT);
    }

    /**
     * A missing key reads as false, so a player who was never set up is not viewing.
     */
    public static boolean isViewing(Player player) { return root(player).m_128471_(TAG_VIEWING); }
    public static void setViewing(Player player, boolean viewing) { root(player).m_128379_(TAG_VIEWING, viewing); }

    /**
     * Returns -1 when the key is absent; clearActiveCameraId removes the key, so this returns -1
     * again.
     */
    public static int getActiveCameraId(Player player) { return root(player).m_128441_(TAG_ACTIVE_CAM_ID) ? root(player).m_128451_(TAG_ACTIVE_CAM_ID) : -1; }
    public static void setActiveCameraId(Player player, int id) { root(player).m_128405_(TAG_ACTIVE_CAM_ID, id); }
    public static void clearActiveCameraId(Player player) { root(player).m_128473_(TAG_ACTIVE_CAM_ID); }

    public static boolean shouldRestoreOnExit(Player player) { return root(player).m_128471_(TAG_RESTORE_ON_EXIT); }
    public static void setRestoreOnExit(Player player, boolean restore) { root(player).m_128379_(TAG_RESTORE_ON_EXIT, restore); }

    public static void storeReturn(ServerPlayer sp) {
        CompoundTag r = root(sp);
        r.m_128347_(TAG_RETURN_X, sp.m_20185_());
        r.m_128347_(TAG_RETURN_Y, sp.m_20186_());
        r.m_128347_(TAG_RETURN_Z, sp.m_20189_());
        r.m_128350_(TAG_RETURN_YAW, sp.m_146908_());
        r.m_128350_(TAG_RETURN_PITCH, sp.m_146909_());
        // The dimension is kept as the string form of the level key's location and compared again
        // in restoreReturn.
        r.m_128359_(TAG_RETURN_DIM, sp.m_9236_().m_46472_().m_135782_().toString());
        r.m_128379_(TAG_RESTORE_ON_EXIT, true);
    }

    public static void restoreReturn(ServerPlayer sp) {
        CompoundTag r = root(sp);
        // Any missing coordinate aborts, so a call after clearReturn does nothing.
        if (!r.m_128441_(TAG_RETURN_X) || !r.m_128441_(TAG_RETURN_Y) || !r.m_128441_(TAG_RETURN_Z)) return;
        String dim = r.m_128461_(TAG_RETURN_DIM);
        // With no stored dimension, or one that parses to null, the check is skipped; a different
        // current dimension aborts without teleporting and leaves the stored pose in place.
        if (dim != null && !dim.isEmpty()) {
            ResourceLocation rl = ResourceLocation.m_135820_(dim);
            if (rl != null && !sp.m_9236_().m_46472_().m_135782_().equals(rl)) return;
        }
        double x = r.m_128459_(TAG_RETURN_X);
        double y = r.m_128459_(TAG_RETURN_Y);
        double z = r.m_128459_(TAG_RETURN_Z);
        float yaw = r.m_128457_(TAG_RETURN_YAW);
        float pitch = r.m_128457_(TAG_RETURN_PITCH);
        ServerLevel sl = sp.m_284548_();
        sp.m_8999_(sl, x, y, z, yaw, pitch);
        sp.m_20334_(0, 0, 0);
    }

    /**
     * Removes the pose, dimension and restore flag, but leaves the Viewing and ActiveCamId keys
     * untouched.
     */
    public static void clearReturn(ServerPlayer sp) {
        CompoundTag r = root(sp);
        r.m_128473_(TAG_RETURN_X);
        r.m_128473_(TAG_RETURN_Y);
        r.m_128473_(TAG_RETURN_Z);
        r.m_128473_(TAG_RETURN_YAW);
        r.m_128473_(TAG_RETURN_PITCH);
        r.m_128473_(TAG_RETURN_DIM);
        r.m_128473_(TAG_RESTORE_ON_EXIT);
    }
}

/*
 * Tracks which remote camera each server player is watching, keyed by player UUID in a
 * ConcurrentHashMap, and drives the start and stop exchange with the client. startViewing checks
 * the dimension and world, sends entity spawn packets itself when the camera is far away, records
 * an Entry, then sends a start packet that carries the resolved HUD settings. stopViewing removes
 * the entry, sends a stop packet and removes any entities it spawned on the client. HUD settings
 * are resolved by first finding the camera's linked control block (from the saved link data, then
 * from the camera block entity) and preferring values stored in that block's persistent data over
 * the camera's own.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ModNetworking;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RsCameraViewState {

    /**
     * Snapshot taken in startViewing: ids of the vehicle, camera entity and seat (seat is -1 when
     * the camera entity rides nothing), the camera block's dimension and position, whether spawn
     * packets were sent directly, and the card count held then, never below 1.
     */
    public record Entry(
            int vehicleId,
            ResourceKey<Level> cameraDim,
            BlockPos cameraPos,
            int cameraEntityId,
            int seatEntityId,
            boolean forcedSpawnedToClient,
            int initialCameraControlCardCount
    ) {}

    // 玩家当前正在观看的摄像机
    private static final Map<UUID, Entry> VIEWING = new ConcurrentHashMap<>();

    /**
     * Persistent-data key on the player; clearNoDismountGrace removes it together with
     * NBT_NO_DISMOUNT_VEHICLE_ID on every start and stop of viewing.
     */
    public static final String NBT_NO_DISMOUNT_TICKS = "wariumtactics_rs_cam_no_dismount";

    public static final String NBT_NO_DISMOUNT_VEHICLE_ID = "wariumtactics_rs_cam_no_dismount_vehicle";

    private RsCameraViewState() {}

    /**
     * Returns the live entry set of VIEWING, not a copy, so iteration reflects concurrent puts and
     * removes, and removing through it ends a player's entry without sending any packet.
     */
    public static Iterable<Map.Entry<UUID, Entry>> getViewingEntries() {
        return VIEWING.entrySet();
    }

    public static boolean isViewing(ServerPlayer player) {
        return player != null && VIEWING.containsKey(player.m_20148_());
    }

    public static Entry get(ServerPlayer player) {
        return player == null ? null : VIEWING.get(player.m_20148_());
    }

    /**
     * Returns the control block linked to a camera, or null. The saved link data wins; if it has
     * no link or throws, the camera block entity's own link is used; a missing or non-camera block
     * entity, or any exception, yields null.
     */
    public static BlockPos resolveLinkedControlPos(ServerLevel level, BlockPos cameraPos) {
        if (level == null || cameraPos == null) return null;

        try {
            RsCameraLinkSavedData links = RsCameraLinkSavedData.get(level);
            BlockPos fromSaved = links.getLinkedControlForCamera(cameraPos);
            if (fromSaved != null) return fromSaved;
        } catch (Throwable ignored) {
        }

        try {
            BlockEntity be = level.m_7702_(cameraPos);
            if (!(be instanceof RsCameraBlockEntity rbe)) return null;
            BlockPos fromBe = rbe.getLinkedControlPos();
            if (fromBe == null) return null;
            return fromBe;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Resolved HUD settings; both resolve paths give argb a non-zero alpha byte.
     */
    private record HudCfg(int argb, boolean enabled, boolean nightVision, boolean laserDesignator, int laserFrequency) {

    }

    /**
     * Defaults are opaque green, HUD on, night vision off, no laser and frequency 100. If a block
     * entity exists at the linked control position, its persistent-data keys override color,
     * enabled and night vision and that result returns early, so the camera's own color and
     * enabled flag are ignored even for keys the control block lacks. The laser fields always come
     * from the camera.
     */
    private static HudCfg resolveHudConfig(ServerLevel level, BlockPos cameraPos, BlockPos linkedControlPos) {
        int argb = 0xFF55FF55;
        boolean enabled = true;
        boolean nightVision = false;
        boolean laserDesignator = false;
        int laserFrequency = 100;

        try {
            BlockEntity be = level.m_7702_(cameraPos);
            if (be instanceof RsCameraBlockEntity rbe) {
                laserDesignator = rbe.hasLaserDesignatorUpgrade();
                laserFrequency = rbe.getLaserFrequency();
            }
        } catch (Throwable ignored) {}

        try {
            BlockPos controlPos = linkedControlPos;
            if (controlPos != null) {
                BlockEntity be = level.m_7702_(controlPos);
                if (be != null) {
                    CompoundTag tag = be.getPersistentData();

                    if (tag.m_128441_("CamHudColor")) {
                        argb = tag.m_128451_("CamHudColor");
                    }

                    if (tag.m_128441_("CamHudEnabled")) {
                        enabled = tag.m_128471_("CamHudEnabled");
                    }

                    if (tag.m_128441_("CamNightVision")) {
                        nightVision = tag.m_128471_("CamNightVision");
                    }

                    // Night vision taken from the control block still needs the camera's upgrade;
                    // without the upgrade the flag is forced off.
                    if (level.m_7702_(cameraPos) instanceof RsCameraBlockEntity rbe) {
                        if (!rbe.hasNightVisionUpgrade()) nightVision = false;
                    }

                    // Adds full alpha when the stored color has none: 0x0000FF00 becomes
                    // 0xFF00FF00, while 0x80FF0000 keeps its alpha.
                    if ((argb >>> 24) == 0) argb = 0xFF000000 | (argb & 0x00FFFFFF);
                    return new HudCfg(argb, enabled, nightVision, laserDesignator, laserFrequency);
                }
            }
        } catch (Throwable ignored) {
        }

        // Fallback when there is no control block entity or reading it threw; here night vision
        // needs both the upgrade and the camera's own enabled flag.
        try {
            BlockEntity be = level.m_7702_(cameraPos);
            if (be instanceof RsCameraBlockEntity rbe) {
                argb = rbe.getHudColor();
                enabled = rbe.isHudEnabled();
                nightVision = rbe.hasNightVisionUpgrade() && rbe.isNightVisionEnabled();
                laserDesignator = rbe.hasLaserDesignatorUpgrade();
                laserFrequency = rbe.getLaserFrequency();
            }
        } catch (Throwable ignored) {
        }

        if ((argb >>> 24) == 0) argb = 0xFF000000 | (argb & 0x00FFFFFF);
        return new HudCfg(argb, enabled, nightVision, laserDesignator, laserFrequency);
    }

    /**
     * Resolves the camera's HUD settings again and sends them to each player whose Entry points at
     * this position in this level's dimension; UUIDs not found in the server's player list are
     * skipped. Callers use this after settings change, so open views update without restarting.
     */
    public static void pushResolvedHudConfigUpdate(ServerLevel level, BlockPos cameraPos) {
        if (level == null || cameraPos == null) return;

        BlockPos linkedControlPos = resolveLinkedControlPos(level, cameraPos);
        HudCfg cfg = resolveHudConfig(level, cameraPos, linkedControlPos);

        final int argb = cfg.argb();
        final boolean enabled = cfg.enabled();
        final boolean nv = cfg.nightVision();

        for (Map.Entry<UUID, Entry> me : VIEWING.entrySet()) {
            Entry e = me.getValue();
            if (e == null) continue;
            if (!e.cameraDim().equals(level.m_46472_())) continue;
            if (!e.cameraPos().equals(cameraPos)) continue;

            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(me.getKey());
            if (p != null) {
                ModNetworking.sendToPlayer(p,
                        new RsCameraHudUpdateS2CPacket(argb, enabled, nv, cfg.laserDesignator(), cfg.laserFrequency()));
            }
        }
    }

    /**
     * Sums matching stacks over two inventory lists, and each stack counts as at least 1, so
     * stacks of 3 and 1 give 4. An exception keeps whatever was counted before it.
     */
    public static int countCameraControlCards(ServerPlayer player) {
        if (player == null) return 0;

        int count = 0;
        try {
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (stack != null && stack.m_41720_() instanceof CameraControlCardItem) {
                    count += Math.max(1, stack.m_41613_());
                }
            }

            for (ItemStack stack : player.m_150109_().f_35976_) {
                if (stack != null && stack.m_41720_() instanceof CameraControlCardItem) {
                    count += Math.max(1, stack.m_41613_());
                }
            }
        } catch (Throwable ignored) {}

        return count;
    }

    public static void clearNoDismountGrace(ServerPlayer player) {
        if (player == null) return;
        try {
            player.getPersistentData().m_128473_(NBT_NO_DISMOUNT_TICKS);
            player.getPersistentData().m_128473_(NBT_NO_DISMOUNT_VEHICLE_ID);
        } catch (Throwable ignored) {}
    }

    /**
     * Needs every argument non-null and the player already in the camera's dimension; otherwise it
     * returns, with a message to the player for a dimension or world mismatch.
     */
    public static void startViewing(ServerPlayer player, Entity vehicle, ResourceKey<Level> camDim, BlockPos camPos, RsRemoteCameraEntity camEnt) {
        if (player == null || vehicle == null || camDim == null || camPos == null || camEnt == null) return;

        if (!player.m_9236_().m_46472_().equals(camDim)) {
            player.m_5661_(Component.m_237113_("Camera is in a different dimension."), true);
            return;
        }

        ServerLevel level = player.f_8924_.m_129880_(camDim);
        if (level == null) return;

        // Compared by reference: the camera entity must live in exactly the level resolved for
        // camDim.
        if (camEnt.m_9236_() != level) {
            player.m_5661_(Component.m_237113_("Camera entity is not in the expected world."), true);
            return;
        }

        // 座椅
        Entity seat = camEnt.m_20202_();
        int seatId = (seat != null) ? seat.m_19879_() : -1;

        // Far-away: vanilla tracking won't reliably send spawn packets.
        // Spawn entities manually to the client so passenger state and visibility work.
        boolean forced = false;
        try {
            double distSqr = player.m_20280_(camEnt);
            // 65536 is 256 squared; if the distance call throws, forced stays false.
            forced = distSqr > 256.0 * 256.0;
        } catch (Throwable ignored) {}

        if (forced) {
            // The seat goes first, the camera next and the passenger packet last, so the client
            // knows both entities before the camera is attached to the seat.
            try {
                if (seat != null) {
                    player.f_8906_.m_9829_(new ClientboundAddEntityPacket(seat));
                }
                player.f_8906_.m_9829_(new ClientboundAddEntityPacket(camEnt));
                if (seat != null) {
                    player.f_8906_.m_9829_(new ClientboundSetPassengersPacket(seat));
                }
            } catch (Throwable ignored) {}
        }

        // The stored card count never drops below 1, even when the player holds no cards.
        int initialCardCount = Math.max(1, countCameraControlCards(player));

        // Any grace left over from an earlier view is dropped before the new entry is recorded.
        clearNoDismountGrace(player);

        // Replaces any existing entry for this player.
        VIEWING.put(player.m_20148_(), new Entry(vehicle.m_19879_(), camDim, camPos.m_7949_(), camEnt.m_19879_(), seatId, forced, initialCardCount));

        BlockPos linkedControlPos = resolveLinkedControlPos(level, camPos);
        HudCfg cfg = resolveHudConfig(level, camPos, linkedControlPos);

        // The start packet carries the camera entity id, both positions (the linked control may be
        // null) and the resolved HUD fields.
        ModNetworking.sendToPlayer(player, new RsCameraStartS2CPacket(
                camEnt.m_19879_(),
                camPos,
                linkedControlPos,
            cfg.argb(), cfg.enabled(), cfg.nightVision()
            , cfg.laserDesignator(), cfg.laserFrequency()
        ));
    }

    public static void stopViewing(ServerPlayer player) {
        stopViewing(player, false);
    }

    /**
     * Also runs when no entry exists: the grace is cleared and the stop packet is still sent. The
     * disconnected flag is only passed on to the client.
     */
    public static void stopViewing(ServerPlayer player, boolean disconnected) {
        if (player == null) return;
        Entry e = VIEWING.remove(player.m_20148_());

        clearNoDismountGrace(player);

        // Tell the client to stop viewing.
        ModNetworking.sendToPlayer(player, new RsCameraStopS2CPacket(disconnected));

        // We may have spawned these entities manually to the client for far-away viewing.
        // Clean up so the client doesn't retain stale entities.
        if (e != null && e.forcedSpawnedToClient()) {
            try {
                // The seat id is -1 when none was recorded, so only a positive id is removed along
                // with the camera.
                if (e.seatEntityId() > 0) {
                    player.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(e.cameraEntityId(), e.seatEntityId()));
                } else {
                    player.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(e.cameraEntityId()));
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Same bookkeeping as stopViewing, but it sends nothing to the client, so camera and seat
     * entities spawned on the client are not removed.
     */
    public static void stopViewingSilently(ServerPlayer player) {
        if (player == null) return;
        Entry e = VIEWING.remove(player.m_20148_());
        clearNoDismountGrace(player);
    }
}

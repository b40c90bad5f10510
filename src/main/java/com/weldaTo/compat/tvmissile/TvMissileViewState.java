/*
 * Tracks which server players are steering a TV-guided missile's camera and keeps each client's
 * chunk view in step with that camera. start records an Entry under the player's UUID, tells the
 * client to switch view and sends a first pose. Later pose updates move the client's chunk-cache
 * center and stream newly covered chunks around the camera. stop clears the entry and the
 * missile's controller, tells the client, then queues chunks around the player's own position to
 * be resent. The per-tick handler drains that queue in batches while the player stays near that
 * spot, and three concurrent maps keyed by player UUID hold this state.
 */
package com.weldaTo.compat.tvmissile;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.ValkyrienSkiesHelper;
import com.weldaTo.compat.rscamera.RsCameraViewState;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundSetChunkCacheCenterPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics")
public final class TvMissileViewState {
    /**
     * Having an entry here is what counts as viewing: get, validate, sendPoseToController and
     * processLocalChunkRestore all decide by it.
     */
    private static final Map<UUID, Entry> VIEWING = new ConcurrentHashMap<>();
    /**
     * Chebyshev radius of the square streamed around the camera, so 2 gives a 5×5 block of 25
     * chunks; it is also the smallest radius a restore covers.
     */
    public static final int CLIENT_CHUNK_STREAM_RADIUS_CHUNKS = 2;
    private static final int LOCAL_CHUNK_RESTORE_PACKETS_PER_TICK = 24;
    /**
     * Budgets count queued positions, not packets, and each found chunk costs a forget and a data
     * packet; 25 positions cover rings 0 to 2 (1+8+16), the same 5×5 area the camera streaming
     * used.
     */
    private static final int LOCAL_CHUNK_RESTORE_INITIAL_PACKETS = 25;
    /**
     * Packed chunk key of the last camera center streamed to each player; it lets unchanged
     * centers be skipped, and stop hands it to the restore as the remote center.
     */
    private static final Map<UUID, Long> CLIENT_CHUNK_STREAM_CENTER = new ConcurrentHashMap<>();
    private static final Map<UUID, LocalChunkRestore> LOCAL_CHUNK_RESTORES = new ConcurrentHashMap<>();

    private TvMissileViewState() {}

    public static Entry get(ServerPlayer player) {
        return player == null ? null : VIEWING.get(player.m_20148_());
    }

    public static void start(ServerPlayer player, Entity missile, TvMissileCameraEntity camera, float yaw, float pitch) {
        start(player, missile, camera, yaw, pitch, false);
    }

    /**
     * Order matters: any camera view from the other camera mod ends first. Then any earlier
     * missile view stops with its camera removed.
     */
    public static void start(ServerPlayer player, Entity missile, TvMissileCameraEntity camera, float yaw, float pitch, boolean forceServerPoseCamera) {
        if (player == null || missile == null || camera == null) return;
        if (RsCameraViewState.isViewing(player)) {
            RsCameraViewState.stopViewing(player, false);
        }
        stop(player, true, false);
        // The restore that stop may have just queued is dropped, so home chunks are not resent on
        // top of the new camera stream.
        LOCAL_CHUNK_RESTORES.remove(player.m_20148_());
        VIEWING.put(player.m_20148_(), new Entry(missile.m_9236_().m_46472_(), missile.m_19879_(), camera.m_19879_()));
        // Only this missile type asks the client to show fuel; the first pose below always reports
        // 100.
        boolean showsFuel = missile instanceof TvOrdinanceMissileEntity;
        ModNetworking.sendToPlayer(player, new TvMissileStartS2CPacket(missile.m_19879_(), camera.m_19879_(), yaw, pitch, forceServerPoseCamera, showsFuel));
        ModNetworking.sendToPlayer(player, new TvMissilePoseS2CPacket(missile.m_19879_(), camera.m_19879_(), camera.m_20185_(), camera.m_20186_(), camera.m_20189_(), yaw, pitch, 100));
        // With no stored center yet, this first call sends every loaded chunk in the 5×5 square.
        if (missile.m_9236_() instanceof ServerLevel level) streamCameraChunksToClient(level, player, camera.m_20182_());
    }

    /**
     * Returns at once when the player has no entry, so a repeated call sends only one stop packet.
     * The entry is removed first, so the per-tick checks see the player as no longer viewing. The
     * stop packet and the restore still go out when the server or level cannot be found.
     */
    public static void stop(ServerPlayer player, boolean removeCamera, boolean disconnected) {
        if (player == null) return;
        Entry entry = VIEWING.remove(player.m_20148_());
        if (entry == null) return;
        RsCameraViewState.clearNoDismountGrace(player);
        if (player.f_8924_ != null) {
            ServerLevel level = player.f_8924_.m_129880_(entry.dimension());
            if (level != null) {
                Entity missile = level.m_6815_(entry.missileEntityId());
                if (missile instanceof TvGuidedOrdnanceEntity tvOrdnance) {
                    tvOrdnance.clearController();
                }
                if (removeCamera) {
                    Entity camera = level.m_6815_(entry.cameraEntityId());
                    if (camera != null) camera.m_146870_();
                }
            }
        }
        ModNetworking.sendToPlayer(player, new TvMissileStopS2CPacket(disconnected));
        // Null when no camera chunks were ever streamed; the restore then only resends the chunk
        // center.
        Long remoteCenter = CLIENT_CHUNK_STREAM_CENTER.remove(player.m_20148_());
        beginLocalChunkRestore(player, remoteCenter);
    }

    /**
     * For guided ordnance this only calls selfDestruct and leaves the view running here. When the
     * level or such a missile is missing, the view stops with the camera removed and the
     * disconnected flag set.
     */
    public static void abort(ServerPlayer player) {
        if (player == null) return;
        Entry entry = get(player);
        if (entry == null) return;
        ServerLevel level = player.f_8924_ == null ? null : player.f_8924_.m_129880_(entry.dimension());
        if (level == null) {
            stop(player, true, true);
            return;
        }
        Entity missile = level.m_6815_(entry.missileEntityId());
        if (missile instanceof TvGuidedOrdnanceEntity tvOrdnance) {
            tvOrdnance.selfDestruct();
        } else {
            stop(player, true, true);
        }
    }

    /**
     * Sends a pose only when the missile is guided ordnance with a controller whose entry matches
     * this dimension and missile id. A controller UUID left over from another view therefore gets
     * nothing, and the controller must be online.
     */
    public static void sendPoseToController(ServerLevel level, Entity missile, int cameraEntityId, Vec3 cameraPos, float yaw, float pitch, int fuelPercent) {
        if (level == null || missile == null || cameraPos == null) return;
        UUID controller = null;
        if (missile instanceof TvGuidedOrdnanceEntity tvOrdnance) {
            controller = tvOrdnance.getControllerUuid().orElse(null);
        } else {
            return;
        }
        if (controller == null) return;
        Entry entry = VIEWING.get(controller);
        if (entry == null
                || !entry.dimension().equals(level.m_46472_())
                || entry.missileEntityId() != missile.m_19879_()) {
            return;
        }
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(controller);
        if (player == null) return;
        ModNetworking.sendToPlayer(player, new TvMissilePoseS2CPacket(missile.m_19879_(), cameraEntityId, cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_, yaw, pitch, fuelPercent));
        streamCameraChunksToClient(level, player, cameraPos);
    }

    /**
     * First checks the controller the missile names, which must match this dimension and id. If
     * that fails, it takes the first VIEWING entry for the same dimension and missile id.
     */
    public static void stopForMissile(ServerLevel level, Entity missile, boolean removeCamera, boolean disconnected) {
        if (level == null || missile == null) return;
        UUID controller = null;
        if (missile instanceof TvGuidedOrdnanceEntity tvOrdnance) {
            controller = tvOrdnance.getControllerUuid().orElse(null);
        }
        if (controller != null) {
            Entry current = VIEWING.get(controller);
            if (current == null
                    || !current.dimension().equals(level.m_46472_())
                    || current.missileEntityId() != missile.m_19879_()) {
                controller = null;
            }
        }
        if (controller == null) {
            for (Map.Entry<UUID, Entry> entry : VIEWING.entrySet()) {
                if (entry.getValue().dimension().equals(level.m_46472_()) && entry.getValue().missileEntityId() == missile.m_19879_()) {
                    controller = entry.getKey();
                    break;
                }
            }
        }
        if (controller == null) return;
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(controller);
        if (player != null) {
            stop(player, removeCamera, disconnected);
        } else {
            VIEWING.remove(controller);
            CLIENT_CHUNK_STREAM_CENTER.remove(controller);
            LOCAL_CHUNK_RESTORES.remove(controller);
        }
    }

    /**
     * The center packet is always sent. When the camera never streamed, or streamed around the
     * home chunk itself, nothing else is queued. Otherwise the player's position is queued ring by
     * ring outward up to the server view distance, with a floor of 2, so the nearest chunks return
     * first.
     */
    private static void beginLocalChunkRestore(ServerPlayer player, Long remoteCenter) {
        if (player.f_8924_ == null || player.f_8906_ == null) return;
        ChunkPos homeCenter = getPlayerWorldChunkCenter(player);
        int centerX = homeCenter.f_45578_;
        int centerZ = homeCenter.f_45579_;
        sendClientChunkCenter(player, centerX, centerZ);
        if (remoteCenter == null || remoteCenter == ChunkPos.m_45589_(centerX, centerZ)) {
            LOCAL_CHUNK_RESTORES.remove(player.m_20148_());
            return;
        }
        int viewDistance = Math.max(CLIENT_CHUNK_STREAM_RADIUS_CHUNKS, player.f_8924_.m_6846_().m_11312_());
        // Capacity is the full square: view distance 10 gives 21×21 = 441, with ring r holding 8r
        // chunks after the single center.
        Deque<Long> pending = new ArrayDeque<>((viewDistance * 2 + 1) * (viewDistance * 2 + 1));
        for (int radius = 0; radius <= viewDistance; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only the border cells of the current ring, so each chunk is queued
                    // once; for radius 1 the center (0,0) is skipped because ring 0 already added
                    // it.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    pending.addLast(ChunkPos.m_45589_(centerX + dx, centerZ + dz));
                }
            }
        }
        LocalChunkRestore restore = new LocalChunkRestore(player.m_9236_().m_46472_(), centerX, centerZ, pending);
        LOCAL_CHUNK_RESTORES.put(player.m_20148_(), restore);
        sendLocalChunkRestoreBatch(player, restore, LOCAL_CHUNK_RESTORE_INITIAL_PACKETS);
    }

    /**
     * Does nothing while the player is viewing again. The restore is cancelled when the player
     * changed dimension or moved more than one chunk on either axis from the restore center. For
     * example, center X 10 and current X 12 cancels it.
     */
    public static void processLocalChunkRestore(ServerPlayer player) {
        if (player == null || get(player) != null) return;
        LocalChunkRestore restore = LOCAL_CHUNK_RESTORES.get(player.m_20148_());
        if (restore == null) return;
        ChunkPos currentCenter = getPlayerWorldChunkCenter(player);
        int currentCenterX = currentCenter.f_45578_;
        int currentCenterZ = currentCenter.f_45579_;
        if (!restore.dimension().equals(player.m_9236_().m_46472_())
                || Math.abs(currentCenterX - restore.centerX()) > 1
                || Math.abs(currentCenterZ - restore.centerZ()) > 1) {
            LOCAL_CHUNK_RESTORES.remove(player.m_20148_());
            return;
        }
        sendLocalChunkRestoreBatch(player, restore, LOCAL_CHUNK_RESTORE_PACKETS_PER_TICK);
    }

    /**
     * The chunk center is resent each batch. Every budget unit consumes one queued position, even
     * when no chunk could be obtained for it. A chunk that is not loaded is requested from the
     * chunk source with loading allowed. It is used only if that yields a full LevelChunk;
     * otherwise the position is dropped for good.
     */
    private static void sendLocalChunkRestoreBatch(ServerPlayer player, LocalChunkRestore restore, int packetBudget) {
        if (!(player.m_9236_() instanceof ServerLevel level) || player.f_8906_ == null) {
            LOCAL_CHUNK_RESTORES.remove(player.m_20148_());
            return;
        }
        sendClientChunkCenter(player, restore.centerX(), restore.centerZ());
        for (int processed = 0; processed < packetBudget && !restore.pendingChunks().isEmpty(); processed++) {
            ChunkPos pos = new ChunkPos(restore.pendingChunks().removeFirst());
            LevelChunk chunk = level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_);
            if (chunk == null) {
                ChunkAccess loaded = level.m_7726_().m_7587_(pos.f_45578_, pos.f_45579_, ChunkStatus.f_62326_, true);
                if (loaded instanceof LevelChunk loadedLevelChunk) {
                    chunk = loadedLevelChunk;
                }
            }
            if (chunk == null) continue;
            // The forget packet comes before the fresh chunk, so the client replaces whatever it
            // had stored for that position.
            player.f_8906_.m_9829_(new ClientboundForgetLevelChunkPacket(pos.f_45578_, pos.f_45579_));
            player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(chunk, level.m_5518_(), null, null));
        }
        if (restore.pendingChunks().isEmpty()) {
            // The two-argument remove deletes only this restore, leaving one that replaced it in
            // the meantime.
            LOCAL_CHUNK_RESTORES.remove(player.m_20148_(), restore);
        }
    }

    public static void clearLocalChunkRestore(ServerPlayer player) {
        if (player != null) LOCAL_CHUNK_RESTORES.remove(player.m_20148_());
    }

    /**
     * Camera coordinates are floored before conversion to chunk coordinates. Only chunks outside
     * the previous square are sent, so moving the center from (0,0) to (1,0) sends just the five
     * chunks at X 3. Chunks that are not loaded are skipped, and nothing is resent until they
     * leave and re-enter the square. Chunks that leave the square get no forget packet.
     */
    private static void streamCameraChunksToClient(ServerLevel level, ServerPlayer player, Vec3 cameraPos) {
        int centerX = SectionPos.m_123171_((int) Math.floor(cameraPos.f_82479_));
        int centerZ = SectionPos.m_123171_((int) Math.floor(cameraPos.f_82481_));
        long centerKey = ChunkPos.m_45589_(centerX, centerZ);
        UUID playerId = player.m_20148_();
        Long previousCenter = CLIENT_CHUNK_STREAM_CENTER.get(playerId);
        // Unchanged center means the client already has this square, so neither the center nor any
        // chunks are resent.
        if (previousCenter != null && previousCenter == centerKey) return;
        CLIENT_CHUNK_STREAM_CENTER.put(playerId, centerKey);
        sendClientChunkCenter(player, centerX, centerZ);

        ChunkPos previousPos = previousCenter == null ? null : new ChunkPos(previousCenter);
        for (int dx = -CLIENT_CHUNK_STREAM_RADIUS_CHUNKS; dx <= CLIENT_CHUNK_STREAM_RADIUS_CHUNKS; dx++) {
            for (int dz = -CLIENT_CHUNK_STREAM_RADIUS_CHUNKS; dz <= CLIENT_CHUNK_STREAM_RADIUS_CHUNKS; dz++) {
                int chunkX = centerX + dx;
                int chunkZ = centerZ + dz;
                if (previousPos != null
                        && Math.abs(chunkX - previousPos.f_45578_) <= CLIENT_CHUNK_STREAM_RADIUS_CHUNKS
                        && Math.abs(chunkZ - previousPos.f_45579_) <= CLIENT_CHUNK_STREAM_RADIUS_CHUNKS) {
                    continue;
                }
                LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
                if (chunk == null) continue;
                player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(chunk, level.m_5518_(), null, null));
            }
        }
    }

    private static void sendClientChunkCenter(ServerPlayer player, int chunkX, int chunkZ) {
        if (player == null || player.f_8906_ == null) return;
        player.f_8906_.m_9829_(new ClientboundSetChunkCacheCenterPacket(chunkX, chunkZ));
    }

    /**
     * With Valkyrien Skies loaded, the world-space position from the helper replaces the player's
     * own position. Any Throwable from it keeps the plain position.
     */
    private static ChunkPos getPlayerWorldChunkCenter(ServerPlayer player) {
        Vec3 position = player.m_20182_();
        if (ModList.get().isLoaded("valkyrienskies")) {
            try {
                position = ValkyrienSkiesHelper.getEntityWorldPosition(player, 1.0F);
            } catch (Throwable ignored) {
                // Keep the real-space fallback if VS state cannot be interpreted.
            }
        }
        return new ChunkPos(
                SectionPos.m_123171_((int) Math.floor(position.f_82479_)),
                SectionPos.m_123171_((int) Math.floor(position.f_82481_)));
    }

    /**
     * The view stops, with the camera removed, when the player fails either life check or the
     * entry's dimension is gone. It also stops when the missile is not live guided ordnance or the
     * camera is not a live camera entity.
     */
    public static void validate(ServerPlayer player) {
        Entry entry = get(player);
        if (entry == null) return;
        if (player.m_21224_() || player.m_213877_()) {
            stop(player, true, false);
            return;
        }
        ServerLevel level = player.f_8924_.m_129880_(entry.dimension());
        if (level == null) {
            stop(player, true, false);
            return;
        }
        Entity missile = level.m_6815_(entry.missileEntityId());
        Entity camera = level.m_6815_(entry.cameraEntityId());
        if (!(missile instanceof TvGuidedOrdnanceEntity) || !missile.m_6084_() || !(camera instanceof TvMissileCameraEntity) || !camera.m_6084_()) {
            stop(player, true, false);
        }
    }

    /**
     * Each server tick of a player: a viewer who died, or whose missile or camera is gone, stops
     * viewing; after a view ended, the home area is restored a batch at a time.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // validate runs first. A view it ends this tick has already sent its first restore batch,
        // and the call after it sends a further 24-position batch in the same tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        validate(player);
        processLocalChunkRestore(player);
    }

    /** A viewer who logs out stops viewing, and nothing is left to restore for it. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        stop(player, true, false);
        // This comes after stop because stop queues a restore and sends its first batch; clearing
        // here discards what is still queued.
        clearLocalChunkRestore(player);
    }

    /**
     * Entity ids only identify entities within one level, so the dimension key is kept to look
     * them up.
     */
    public record Entry(ResourceKey<Level> dimension, int missileEntityId, int cameraEntityId) {}

    /**
     * pendingChunks holds packed chunk keys in ring order and is consumed from the front by each
     * batch; dimension and center are what processLocalChunkRestore checks the player against.
     */
    private record LocalChunkRestore(ResourceKey<Level> dimension, int centerX, int centerZ, Deque<Long> pendingChunks) {}
}

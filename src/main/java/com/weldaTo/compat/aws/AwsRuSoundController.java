/*
 * Plays the RU-style warning sounds for advanced warning system blocks and lets players switch a
 * block between RU and US sound modes. Right-clicking the block with either of two configuring
 * tools flips a flag in the block entity's persistent data, and isRuMode reads that flag back.
 * executeRu runs two independent channels per call, radar lock and missile approach, and keeps
 * their timing in a RuntimeState per block, keyed by dimension and position. Those states are
 * created lazily, dropped once a block has not executed for more than 200 ticks, and dropped for a
 * whole dimension when its level unloads.
 */
package com.weldaTo.compat.aws;

import com.weldaTo.ModSounds;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

/**
 * Registered on the Forge event bus, so the three static handlers below are called by Forge;
 * executeRu and isRuMode are called directly.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AwsRuSoundController {

    /**
     * Key of the boolean in the AWS block entity's persistent data; onRightClickBlock flips it and
     * isRuMode reads it.
     */
    public static final String TAG_USE_RU_SOUNDS = "WT_AwsUseRuSounds";
    private static final ResourceLocation AWS_BLOCK_ID =
            new ResourceLocation("valkyrien_warium", "advanced_warning_system");
    private static final ResourceLocation TYPE_IR_MISSILE =
            new ResourceLocation("crusty_chunks", "ir_missile");
    private static final ResourceLocation TYPE_SEEKER_SPEAR =
            new ResourceLocation("crusty_chunks", "seeker_spear_missile_projectile");
    private static final ResourceLocation TYPE_RADAR_SPEAR =
            new ResourceLocation("crusty_chunks", "radar_spear_missile_projectile");
    private static final ResourceLocation TYPE_LARGE_RADAR =
            new ResourceLocation("crusty_chunks", "large_radar_missile_projectile");
    private static final ResourceLocation TOOL_CONTROL_SCREWDRIVER =
            new ResourceLocation("valkyrien_warium", "control_shifter");
    private static final ResourceLocation TOOL_MULTI_SCREWDRIVER =
            new ResourceLocation("valkyrien_warium", "multi_configure_tool");

    /**
     * Half-size of the cube searched for missiles around the warning point, and the distance at or
     * below which the missile sound is pitched up.
     */
    private static final double DETECTION_RANGE = 200.0;
    private static final int MISSILE_CLOSE_PITCH_BOOST = 2;

    /**
     * Minimum spacing between replays of the looping lock and missile sounds while a threat lasts.
     */
    private static final long RADAR_LOCK_CLIP_TICKS = 33L;
    private static final long MISSILE_CLIP_TICKS = 46L;
    /**
     * A gap longer than these tick counts since the last ping or threat ends an episode and resets
     * that channel's timing.
     */
    private static final long RADAR_LOCK_GRACE_TICKS = 30L;
    private static final long MISSILE_GRACE_TICKS = 20L;
    private static final long MISSILE_SCAN_INTERVAL_TICKS = 4L;

    /**
     * One RuntimeState per AWS block; concurrent because entries are added in executeRu and
     * removed both by tick pruning and by level unload.
     */
    private static final Map<BlockKey, RuntimeState> RUNTIME = new ConcurrentHashMap<>();

    private AwsRuSoundController() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand, so limiting it to the main hand keeps one click
        // from toggling the mode twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Level level = event.getLevel();
        if (level.m_5776_()) {
            return;
        }

        BlockPos pos = event.getPos();
        if (!isAws(level, pos)) {
            return;
        }
        // Only the two configuring tools toggle the mode; any other item leaves the click to
        // normal handling.
        if (!isAwsToggleTool(event.getItemStack().m_41720_())) {
            return;
        }

        BlockEntity be = level.m_7702_(pos);
        if (be == null) {
            return;
        }

        CompoundTag tag = be.getPersistentData();
        // Reads the current flag and stores its opposite, so each qualifying click alternates
        // between RU and US.
        boolean useRu = !tag.m_128471_(TAG_USE_RU_SOUNDS);
        tag.m_128379_(TAG_USE_RU_SOUNDS, useRu);
        be.m_6596_();
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);

        Player player = event.getEntity();
        if (player != null) {
            player.m_5661_(makeModeMessage(useRu), true);
        }

        // Cancelling with a SUCCESS result stops further handling of this click, so the tool's own
        // action does not also run on the block.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Removes every runtime state in the unloading dimension, since those block keys cannot be
        // reached again until the level reloads.
        if (!(event.getLevel() instanceof Level level)) {
            return;
        }
        ResourceLocation dim = level.m_46472_().m_135782_();
        RUNTIME.keySet().removeIf(key -> Objects.equals(key.dimension, dim));
    }

    @SubscribeEvent
    public static void onServerLevelTick(TickEvent.LevelTickEvent event) {
        // Pruning happens once per server level tick, at the end phase, and only touches entries
        // of the level being ticked.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }

        long now = level.m_46467_();
        ResourceLocation dim = level.m_46472_().m_135782_();
        RUNTIME.entrySet().removeIf(entry ->
                Objects.equals(entry.getKey().dimension, dim) && entry.getValue().isExpired(now));
    }

    /**
     * Returns false for accessors that are not a Level, for positions holding any block other than
     * the AWS, and when no block entity is present.
     */
    public static boolean isRuMode(LevelAccessor level, BlockPos pos) {
        if (!(level instanceof Level realLevel)) {
            return false;
        }
        if (!isAws(realLevel, pos)) {
            return false;
        }
        BlockEntity be = realLevel.m_7702_(pos);
        return be != null && be.getPersistentData().m_128471_(TAG_USE_RU_SOUNDS);
    }

    public static void executeRu(LevelAccessor levelAccessor, double x, double y, double z) {
        if (!(levelAccessor instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!isRuMode(level, pos)) {
            return;
        }

        long now = level.m_46467_();
        BlockKey key = new BlockKey(level.m_46472_().m_135782_(), pos.m_121878_());
        RuntimeState state = RUNTIME.computeIfAbsent(key, ignored -> new RuntimeState());
        // Refreshing this tick on every call keeps the state from being pruned while the block
        // keeps executing.
        state.lastExecutionTick = now;

        // The ping flag is cleared as it is read, so each ping raised on the ship counts once.
        boolean radarLockActive = consumeRadarPing(level, pos);
        if (radarLockActive) {
            // Example: pings at ticks 100 and 125 give a gap of 25, within the 30-tick grace, so
            // the ping sound plays only at 100; the lock loop plays at 100 and again from 133
            // onward.
            boolean newEpisode = now - state.lastRadarPingTick > RADAR_LOCK_GRACE_TICKS;
            state.lastRadarPingTick = now;

            if (newEpisode) {
                playSound(level, pos, ModSounds.AWS_RU_RADAR_PING.get(), 3.0F, 1.0f);
                // Setting the loop tick to now makes the lock sound start in the same call as the
                // ping.
                state.nextRadarLockLoopTick = now;
            }
            if (now >= state.nextRadarLockLoopTick) {
                playSound(level, pos, ModSounds.AWS_RU_RADAR_LOCK.get(), 3.0F, 1.0f);
                state.nextRadarLockLoopTick = now + RADAR_LOCK_CLIP_TICKS;
            }
        } else if (now - state.lastRadarPingTick > RADAR_LOCK_GRACE_TICKS) {
            // Without a ping for more than the grace period, the radar timing resets so the next
            // ping starts a fresh episode.
            state.resetRadar();
        }

        // On a ship the block coordinates are transformed to world space, so the missile search
        // surrounds where the block actually is in the world.
        Vec3 warningWorldPos = getWorldWarningPos(level, pos, x, y, z);
        MissileThreat threat = state.cachedMissileThreat;
        // Scans are throttled: a scan at tick 100 sets the next for 104, and calls at 101 to 103
        // reuse the cached threat, null included.
        if (now >= state.nextMissileScanTick) {
            threat = findNearestApproachingMissile(levelAccessor, warningWorldPos);
            state.cachedMissileThreat = threat;
            state.nextMissileScanTick = now + MISSILE_SCAN_INTERVAL_TICKS;
        }

        if (threat != null) {
            // A threat seen within 20 ticks of the previous one continues the episode; a longer
            // gap starts a new one and replays the sound at once.
            boolean newThreatEpisode = now - state.lastMissileThreatTick > MISSILE_GRACE_TICKS;
            state.lastMissileThreatTick = now;
            // Pitch is 3.0 when the threat lies within DETECTION_RANGE and 1.0 otherwise.
            float pitch = threat.distance <= DETECTION_RANGE ? 3.0F : 1.0f;

            if (newThreatEpisode || now >= state.nextMissilePlayTick) {
                // Within an episode the sound replays no sooner than 46 ticks after its last
                // start, e.g. started at 200, next at 246.
                playSound(level, pos, ModSounds.AWS_RU_MISSILE_LAUNCH.get(), 3.0F, pitch);
                state.nextMissilePlayTick = now + MISSILE_CLIP_TICKS;
            }
        } else if (now - state.lastMissileThreatTick > MISSILE_GRACE_TICKS) {
            // After the grace period without a threat, the missile timing and cached threat are
            // cleared.
            state.resetMissile();
        }
    }

    private static MutableComponent makeModeMessage(boolean useRu) {
        if (useRu) {
            return Component.m_237113_("Using RU sounds")
                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0xFF8080)));
        }
        return Component.m_237113_("Using US sounds")
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(0x5AA9FF)));
    }

    private static boolean isAws(Level level, BlockPos pos) {
        Block block = level.m_8055_(pos).m_60734_();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return AWS_BLOCK_ID.equals(id);
    }

    private static boolean isAwsToggleTool(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return TOOL_CONTROL_SCREWDRIVER.equals(id) || TOOL_MULTI_SCREWDRIVER.equals(id);
    }

    /**
     * Returns false when no loaded ship manages the position or when the ship's "RadarPing" value
     * is absent or false; a true value is consumed by writing false back.
     */
    private static boolean consumeRadarPing(ServerLevel level, BlockPos pos) {
        LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
        if (ship == null) {
            return false;
        }

        ForceInducedShips fis = ForceInducedShips.getOrCreate(ship);
        Boolean ping = fis.getBoolData("RadarPing");
        boolean active = Boolean.TRUE.equals(ping);
        if (active) {
            fis.addBoolData("RadarPing", false);
        }
        return active;
    }

    /**
     * Returns the given coordinates unchanged off ship; on a ship they are mapped through the
     * ship-to-world transform.
     */
    private static Vec3 getWorldWarningPos(ServerLevel level, BlockPos pos, double x, double y, double z) {
        LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
        if (ship == null) {
            return new Vec3(x, y, z);
        }
        return VectorConversionsMCKt.toMinecraft(
                ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(new Vec3(x, y, z)))
        );
    }

    @Nullable
    private static MissileThreat findNearestApproachingMissile(LevelAccessor levelAccessor, Vec3 warningWorldPos) {
        if (!(levelAccessor instanceof Level level)) {
            return null;
        }
        AABB searchBox = new AABB(warningWorldPos, warningWorldPos).m_82400_(DETECTION_RANGE);
        List<Entity> entities = level.m_6443_(Entity.class, searchBox,
                AwsRuSoundController::isTrackedMissileEntity);

        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : entities) {
            double distanceNow = warningWorldPos.m_82554_(entity.m_20182_());
            // Entities no nearer than the current best are skipped before the second distance is
            // computed.
            if (distanceNow >= bestDistance) {
                continue;
            }
            double distanceNext = warningWorldPos.m_82554_(entity.m_20182_().m_82549_(entity.m_20184_()));
            if (distanceNext < distanceNow) {
                bestDistance = distanceNow;
            }
        }

        return bestDistance < Double.MAX_VALUE ? new MissileThreat(bestDistance) : null;
    }

    private static boolean isTrackedMissileEntity(Entity entity) {
        // Entities whose type has no registry key are not tracked.
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return typeId != null && isTrackedMissile(typeId);
    }

    private static boolean isTrackedMissile(ResourceLocation typeId) {
        return TYPE_IR_MISSILE.equals(typeId)
                || TYPE_SEEKER_SPEAR.equals(typeId)
                || TYPE_RADAR_SPEAR.equals(typeId)
                || TYPE_LARGE_RADAR.equals(typeId);
    }

    private static void playSound(ServerLevel level, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // A null sound is skipped so an unavailable sound event does not reach the level.
        if (sound == null) {
            return;
        }
        level.m_5594_(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * Distance from the warning point to the chosen missile, cached between scans.
     */
    private static final class MissileThreat {
        private final double distance;

        private MissileThreat(double distance) {
            this.distance = distance;
        }
    }

    /**
     * Per-block timing for both channels; the "next" fields are ticks at or after which a sound
     * may replay, the "last" fields are ticks a signal was last seen.
     */
    private static final class RuntimeState {
        // Far-past sentinel so the first tick always counts as a new episode without overflow
        private long lastExecutionTick = Long.MIN_VALUE / 4;
        private long lastRadarPingTick = Long.MIN_VALUE / 4;
        private long nextRadarLockLoopTick = Long.MIN_VALUE / 4;
        private long lastMissileThreatTick = Long.MIN_VALUE / 4;
        private long nextMissilePlayTick = Long.MIN_VALUE / 4;
        private long nextMissileScanTick = Long.MIN_VALUE / 4;
        private MissileThreat cachedMissileThreat;

        private void resetRadar() {
            lastRadarPingTick = Long.MIN_VALUE / 4;
            nextRadarLockLoopTick = Long.MIN_VALUE / 4;
        }

        private void resetMissile() {
            lastMissileThreatTick = Long.MIN_VALUE / 4;
            nextMissilePlayTick = Long.MIN_VALUE / 4;
            cachedMissileThreat = null;
        }

        private boolean isExpired(long now) {
            // An entry is pruned once more than 200 ticks pass without executeRu, e.g. last run at
            // 1000, expired from 1201.
            return now - lastExecutionTick > 200L;
        }
    }

    /**
     * Map key made of the dimension id and a long derived from the block position; equality and
     * hashing use both fields.
     */
    private static final class BlockKey {
        private final ResourceLocation dimension;
        private final long posLong;

        private BlockKey(ResourceLocation dimension, long posLong) {
            this.dimension = dimension;
            this.posLong = posLong;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BlockKey other)) {
                return false;
            }
            return posLong == other.posLong && Objects.equals(dimension, other.dimension);
        }

        @Override
        public int hashCode() {
            return Objects.hash(dimension, posLong);
        }
    }
}

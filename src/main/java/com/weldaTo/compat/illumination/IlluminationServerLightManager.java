/*
 * Places and removes server-side light blocks around deployed flares. attachNativeFlare writes a
 * flare's settings into its persistent data and adds its UUID to a LevelLights record kept per
 * dimension. At the end of each server level tick, onLevelTick deploys flares whose delay has
 * passed, pins deployed ones at their anchor and resamples the ground under them into a set of
 * light positions. Positions shared by several flares are reference-counted: a FLASHLIGHT_LIGHT
 * block is placed when a count rises from zero and removed when it falls back to zero. Flares that
 * vanish or lose the active flag release their lights, and server stopping removes the light
 * blocks still counted.
 */
package com.weldaTo.compat.illumination;

import com.weldaTo.ModBlocks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.crustychunks.entity.FlareProjectileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IlluminationServerLightManager {
    /**
     * Marks a flare as managed here; onLevelTick releases any flare whose flag reads false.
     */
    public static final String NBT_ILLUMINATION_ACTIVE = "WT_IlluminationActive";
    private static final String NBT_RADIUS = "WT_IlluminationRadius";
    private static final String NBT_STEP = "WT_IlluminationSampleStep";
    private static final String NBT_DEPLOY_TICK = "WT_IlluminationDeployTick";
    private static final String NBT_ANCHOR_X = "WT_IlluminationAnchorX";
    private static final String NBT_ANCHOR_Y = "WT_IlluminationAnchorY";
    private static final String NBT_ANCHOR_Z = "WT_IlluminationAnchorZ";
    private static final String NBT_DEPLOYED = "WT_IlluminationDeployed";

    /**
     * Resample period for flares that already hold lights: a flare resamples when its f_19797_ is
     * a multiple of 10 or at most 1, and skips the other ticks.
     */
    private static final int UPDATE_INTERVAL_TICKS = 10;
    /**
     * A surface whose first air block is at y 64 gets its light at 64 + 5 - 1 = 68.
     */
    private static final int ABOVE_SURFACE_BLOCKS = 5;

    /**
     * Records are created on demand and dropped once all three of their collections are empty.
     */
    private static final Map<ResourceKey<Level>, LevelLights> LEVEL_LIGHTS = new HashMap<>();

    private IlluminationServerLightManager() {
    }

    /**
     * Radius, step and delay are clamped, so a radius of 4 is stored as 8. A delay of zero or less
     * deploys at once. Otherwise the stored tick is later compared directly against the flare's
     * f_19797_. The UUID is only queued for onLevelTick when the flare is in a ServerLevel.
     */
    public static void attachNativeFlare(FlareProjectileEntity flare, int radius, int sampleStep, int deployDelayTicks) {
        flare.getPersistentData().m_128379_(NBT_ILLUMINATION_ACTIVE, true);
        flare.getPersistentData().m_128405_(NBT_RADIUS, Math.max(8, radius));
        flare.getPersistentData().m_128405_(NBT_STEP, Math.max(6, sampleStep));
        flare.getPersistentData().m_128405_(NBT_DEPLOY_TICK, Math.max(0, deployDelayTicks));

        if (deployDelayTicks <= 0) {
            deploy(flare);
        }

        if (flare.m_9236_() instanceof ServerLevel level) {
            LEVEL_LIGHTS.computeIfAbsent(level.m_46472_(), key -> new LevelLights())
                    .activeFlareIds.add(flare.m_20148_());
        }
    }

    /**
     * Levels that are not ServerLevel instances are ignored.
     */
    public static void clearPayload(Level level, UUID id) {
        if (level instanceof ServerLevel serverLevel) {
            clearPayload(serverLevel, id);
        }
    }

    /**
     * Diffs the new sample set against the flare's previous set: only positions that were dropped
     * are decremented and only new ones are incremented, so counts for unchanged positions stay
     * put. With old {A,B} and wanted {B,C}, A is released, C gains a reference and B is untouched.
     */
    private static void updatePayload(ServerLevel level, Entity flare, int radius, int step) {
        LevelLights lights = LEVEL_LIGHTS.computeIfAbsent(level.m_46472_(), key -> new LevelLights());
        UUID id = flare.m_20148_();

        // Once lights exist, only resample every few ticks
        if (lights.payloadLights.containsKey(id)
                && flare.f_19797_ % UPDATE_INTERVAL_TICKS != 0
                && flare.f_19797_ > 1) {
            return;
        }

        // The record is passed in so that light blocks already counted in it, including this
        // flare's own, still pass the placement check.
        Set<BlockPos> wanted = buildLightSamples(level, lights, flare.m_20183_(), radius, step);
        Set<BlockPos> old = lights.payloadLights.put(id, wanted);

        if (old != null) {
            for (BlockPos pos : old) {
                if (!wanted.contains(pos)) {
                    decrementLight(level, lights, pos);
                }
            }
        }

        for (BlockPos pos : wanted) {
            if (old == null || !old.contains(pos)) {
                incrementLight(level, lights, pos);
            }
        }
    }

    /**
     * Releases every position the flare held, then drops the level record if nothing remains. It
     * leaves activeFlareIds alone; onLevelTick removes the id itself.
     */
    private static void clearPayload(ServerLevel level, UUID id) {
        LevelLights lights = LEVEL_LIGHTS.get(level.m_46472_());
        if (lights == null) {
            return;
        }

        Set<BlockPos> old = lights.payloadLights.remove(id);
        if (old != null) {
            for (BlockPos pos : old) {
                decrementLight(level, lights, pos);
            }
        }

        if (lights.activeFlareIds.isEmpty() && lights.payloadLights.isEmpty() && lights.refCounts.isEmpty()) {
            LEVEL_LIGHTS.remove(level.m_46472_());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per tick for each server level, after the level's own update.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_() || !(event.level instanceof ServerLevel level)) {
            return;
        }

        LevelLights lights = LEVEL_LIGHTS.get(level.m_46472_());
        if (lights == null) {
            return;
        }

        // Iterates a copy because ids are removed inside the loop, which would break iteration of
        // the live HashSet.
        for (UUID flareId : new HashSet<>(lights.activeFlareIds)) {
            Entity entity = level.m_8791_(flareId);
            // A missing entity, an entity of another type, a cleared flag or a true m_213877_ all
            // release the flare's lights and stop tracking it.
            if (!(entity instanceof FlareProjectileEntity flare)
                    || !flare.getPersistentData().m_128471_(NBT_ILLUMINATION_ACTIVE)
                    || flare.m_213877_()) {
                clearPayload(level, flareId);
                lights.activeFlareIds.remove(flareId);
                continue;
            }

            // With a stored delay of 40, the flare deploys on the first pass where f_19797_ is at
            // least 40.
            if (!flare.getPersistentData().m_128471_(NBT_DEPLOYED)
                    && flare.f_19797_ >= flare.getPersistentData().m_128451_(NBT_DEPLOY_TICK)) {
                deploy(flare);
            }

            if (flare.getPersistentData().m_128471_(NBT_DEPLOYED)) {
                // Re-pinned on every pass, so the flare is put back at its anchor each tick.
                stabilize(flare);
                updatePayload(level, flare, flare.getPersistentData().m_128451_(NBT_RADIUS), flare.getPersistentData().m_128451_(NBT_STEP));
            }
        }

        if (lights.activeFlareIds.isEmpty() && lights.payloadLights.isEmpty() && lights.refCounts.isEmpty()) {
            LEVEL_LIGHTS.remove(level.m_46472_());
        }
    }

    /**
     * The anchor is captured only here; stabilize only reads it afterwards.
     */
    private static void deploy(FlareProjectileEntity flare) {
        flare.getPersistentData().m_128379_(NBT_DEPLOYED, true);
        flare.getPersistentData().m_128347_(NBT_ANCHOR_X, flare.m_20185_());
        flare.getPersistentData().m_128347_(NBT_ANCHOR_Y, flare.m_20186_());
        flare.getPersistentData().m_128347_(NBT_ANCHOR_Z, flare.m_20189_());
        stabilize(flare);
    }

    // Pins the flare in place at its stored anchor position
    private static void stabilize(FlareProjectileEntity flare) {
        double x = flare.getPersistentData().m_128459_(NBT_ANCHOR_X);
        double y = flare.getPersistentData().m_128459_(NBT_ANCHOR_Y);
        double z = flare.getPersistentData().m_128459_(NBT_ANCHOR_Z);

        flare.m_20242_(true);
        flare.f_19794_ = true;
        flare.m_20256_(Vec3.f_82478_);
        flare.m_6034_(x, y, z);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Light blocks are removed directly without touching the counts, since the whole map is
        // cleared right after.
        for (ServerLevel level : event.getServer().m_129785_()) {
            LevelLights lights = LEVEL_LIGHTS.get(level.m_46472_());
            if (lights == null) {
                continue;
            }

            for (BlockPos pos : new HashSet<>(lights.refCounts.keySet())) {
                removeTrackedLightBlock(level, pos);
            }
        }

        LEVEL_LIGHTS.clear();
    }

    // Samples a grid within the radius and picks light positions a few blocks above the surface
    private static Set<BlockPos> buildLightSamples(ServerLevel level, LevelLights lights, BlockPos center, int radius, int step) {
        Set<BlockPos> wanted = new HashSet<>();
        // Clamped again so the bounds hold even for values read back from persistent data.
        int boundedRadius = Math.max(8, radius);
        int boundedStep = Math.max(6, step);
        int radiusSq = boundedRadius * boundedRadius;

        // Radius 8 and step 6 give offsets -8, -2 and 4 on each axis. Only (-2,-2), (-2,4), (4,-2)
        // and (4,4) fall inside the circle of squared radius 64.
        for (int dx = -boundedRadius; dx <= boundedRadius; dx += boundedStep) {
            for (int dz = -boundedRadius; dz <= boundedRadius; dz += boundedStep) {
                if (dx * dx + dz * dz > radiusSq) {
                    continue;
                }

                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;
                BlockPos chunkCheck = new BlockPos(x, center.m_123342_(), z);
                if (!level.m_46805_(chunkCheck)) {
                    continue;
                }

                int firstAirAboveSurface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                int lightY = firstAirAboveSurface + ABOVE_SURFACE_BLOCKS - 1;
                // Only lights at most 2 blocks above the flare's block are kept, so a flare at y
                // 70 accepts light heights up to 72.
                if (lightY <= center.m_123342_() + 2) {
                    addIfValid(level, lights, wanted, new BlockPos(x, lightY, z));
                }
            }
        }

        // The centre column is added separately because the grid can miss offset zero, as with
        // radius 8 and step 6.
        int groundAtCenter = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.m_123341_(), center.m_123343_());
        BlockPos centerLight = new BlockPos(center.m_123341_(), groundAtCenter + ABOVE_SURFACE_BLOCKS - 1, center.m_123343_());
        if (centerLight.m_123342_() <= center.m_123342_() + 2) {
            addIfValid(level, lights, wanted, centerLight);
        }

        return wanted;
    }

    private static void addIfValid(ServerLevel level, LevelLights lights, Set<BlockPos> wanted, BlockPos pos) {
        if (canPlaceLight(level, lights, pos)) {
            wanted.add(pos.m_7949_());
        }
    }

    /**
     * Rejects heights at or below m_141937_ or at or above m_151558_. It accepts air, or a
     * FLASHLIGHT_LIGHT that this record already counts, so flares can share lights without
     * claiming light blocks the record does not track.
     */
    private static boolean canPlaceLight(ServerLevel level, LevelLights lights, BlockPos pos) {
        if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() >= level.m_151558_() || !level.m_46805_(pos)) {
            return false;
        }

        BlockState state = level.m_8055_(pos);
        return state.m_60795_()
                || (state.m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get()) && lights.refCounts.containsKey(pos));
    }

    /**
     * The count always rises, but the block is placed only on the first reference and only over
     * air. A non-air spot is still counted.
     */
    private static void incrementLight(ServerLevel level, LevelLights lights, BlockPos pos) {
        int count = lights.refCounts.getOrDefault(pos, 0);
        lights.refCounts.put(pos, count + 1);

        if (count == 0 && level.m_8055_(pos).m_60795_()) {
            level.m_7731_(pos, ModBlocks.FLASHLIGHT_LIGHT.get().m_49966_(), 3);
        }
    }

    /**
     * A count of 2 drops to 1 and stays. A count of 1, or a position with no entry (which yields
     * -1), loses its entry and its block.
     */
    private static void decrementLight(ServerLevel level, LevelLights lights, BlockPos pos) {
        int count = lights.refCounts.getOrDefault(pos, 0) - 1;
        if (count > 0) {
            lights.refCounts.put(pos, count);
            return;
        }

        lights.refCounts.remove(pos);
        removeTrackedLightBlock(level, pos);
    }

    /**
     * The block is removed only while it is still a FLASHLIGHT_LIGHT, so anything that replaced it
     * is left alone.
     */
    private static void removeTrackedLightBlock(ServerLevel level, BlockPos pos) {
        if (level.m_46805_(pos) && level.m_8055_(pos).m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get())) {
            level.m_7471_(pos, false);
        }
    }

    /**
     * Each position's count should equal the number of payload sets containing it. activeFlareIds
     * lists the flares onLevelTick visits.
     */
    private static final class LevelLights {
        private final Set<UUID> activeFlareIds = new HashSet<>();
        private final Map<UUID, Set<BlockPos>> payloadLights = new HashMap<>();
        private final Map<BlockPos, Integer> refCounts = new HashMap<>();
    }
}

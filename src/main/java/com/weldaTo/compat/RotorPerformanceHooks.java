/*
 * Throttles helicopter rotor obstruction checks and exposes config switches for rotor effects,
 * using fallback values when a config read throws. A rotor scan either reads the queried block
 * directly or, when the configured interval is above one tick, returns one of two fixed block
 * states chosen from an obstructed flag cached per dimension, rotor position and rotor size. A
 * thread-local flag records whether the last scan on the current thread was recomputed.
 * shouldEmitObstructionParticle reads that flag, so it must be called after the scan, on the same
 * thread.
 */
package com.weldaTo.compat;

import com.weldaTo.config.WariumTacticsServerConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reduces per-rotor helicopter overhead by caching the obstruction lookups
 * and optionally disabling expensive visual-only rotor entity effects on the server.
 */
public final class RotorPerformanceHooks {
    /**
     * Entries expire after the configured interval, and expired ones are removed only when some
     * rotor refreshes its own entry.
     */
    private static final Map<RotorCacheKey, ObstructionCacheEntry> OBSTRUCTION_CACHE = new ConcurrentHashMap<>();
    private static final ThreadLocal<Boolean> LAST_SCAN_WAS_FRESH = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private RotorPerformanceHooks() {
    }

    /**
     * Any failure reading the config gives false, which leaves the effect enabled.
     */
    public static boolean disableHeliEffectEntity() {
        try {
            return WariumTacticsServerConfig.DISABLE_HELI_ROTOR_EFFECT_ENTITY.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean disableHeliObstructionParticles() {
        try {
            return WariumTacticsServerConfig.DISABLE_HELI_ROTOR_OBSTRUCTION_PARTICLES.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Clamped to at least 1; a failed read gives 1, which turns caching off in
     * cachedRotorScanState.
     */
    public static int heliObstructionScanIntervalTicks() {
        try {
            return Math.max(
                    1,
                    WariumTacticsServerConfig.HELI_ROTOR_OBSTRUCTION_SCAN_INTERVAL_TICKS.get());
        } catch (Throwable ignored) {
            return 1;
        }
    }

    public static BlockState smallRotorScanState(LevelAccessor level, double x, double y, double z, BlockPos queryPos) {
        return cachedRotorScanState(level, BlockPos.m_274561_(x, y, z), queryPos, false);
    }

    public static BlockState largeRotorScanState(LevelAccessor level, double x, double y, double z, BlockPos queryPos) {
        return cachedRotorScanState(level, BlockPos.m_274561_(x, y, z), queryPos, true);
    }

    public static boolean shouldEmitObstructionParticle() {
        if (disableHeliObstructionParticles()) {
            return false;
        }
        return LAST_SCAN_WAS_FRESH.get();
    }

    /**
     * Example with an interval of 5: a refresh at tick 100 stores nextRefreshTick 105, so calls at
     * ticks 101 to 104 reuse the flag with fresh set to false, and the call at 105 recomputes.
     * While the cache is in use, queryPos is never read; the result depends only on the cached
     * flag.
     */
    private static BlockState cachedRotorScanState(
            LevelAccessor level,
            BlockPos rotorPos,
            BlockPos queryPos,
            boolean large) {
        if (!(level instanceof Level actualLevel)) {
            LAST_SCAN_WAS_FRESH.set(Boolean.TRUE);
            return level.m_8055_(queryPos);
        }

        int interval = heliObstructionScanIntervalTicks();
        if (interval <= 1) {
            LAST_SCAN_WAS_FRESH.set(Boolean.TRUE);
            return level.m_8055_(queryPos);
        }

        long now = actualLevel.m_46467_();
        RotorCacheKey key = new RotorCacheKey(actualLevel.m_46472_().m_135782_().toString(), rotorPos.m_7949_(), large);
        ObstructionCacheEntry entry = OBSTRUCTION_CACHE.get(key);
        boolean fresh = false;
        if (entry == null || now >= entry.nextRefreshTick()) {
            boolean obstructed = computeObstructed(actualLevel, rotorPos, large);
            entry = new ObstructionCacheEntry(obstructed, now + interval);
            // Expired entries from every rotor are swept on each refresh, so the map keeps only
            // rotors that refreshed within the last interval.
            OBSTRUCTION_CACHE.values().removeIf(e -> now >= e.nextRefreshTick());
            OBSTRUCTION_CACHE.put(key, entry);
            fresh = true;
        }

        LAST_SCAN_WAS_FRESH.set(fresh);
        return entry.obstructed()
                ? Blocks.f_50069_.m_49966_()
                : Blocks.f_50016_.m_49966_();
    }

    /**
     * Checks the layer two blocks above the rotor, with dx and dz running from -radius to radius-1
     * and the centre column skipped. That gives 16 × 16 − 1 = 255 positions for small rotors and
     * 18 × 18 − 1 = 323 for large ones. The first position that fails the m_60795_ check returns
     * true.
     */
    private static boolean computeObstructed(Level level, BlockPos rotorPos, boolean large) {
        int radius = large ? 9 : 8;
        int yOffset = 2;

        for (int dx = -radius; dx < radius; dx++) {
            for (int dz = -radius; dz < radius; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                BlockPos scanPos = rotorPos.m_7918_(dx, yOffset, dz);
                if (!level.m_8055_(scanPos).m_60795_()) {
                    return true;
                }
            }
        }
        return false;
    }

    private record RotorCacheKey(String dimensionId, BlockPos rotorPos, boolean large) {
    }

    private record ObstructionCacheEntry(boolean obstructed, long nextRefreshTick) {
    }
}

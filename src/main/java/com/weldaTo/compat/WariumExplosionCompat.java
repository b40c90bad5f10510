/*
 * Routes explosions of fixed power (2, 6, 10, 20) to ExplosionExampleProcedure.execute and decides
 * which blocks count as steel. c4 runs a power-6 blast inside a thread-local context carrying a
 * fresh salt. While that context is set, trackAndFilterSteelBlock reports a hash-chosen subset of
 * steel positions as air. The same method queues every steel position it is given into
 * SteelDamageSavedData, with or without a C4 context.
 */
package com.weldaTo.compat;

import java.util.concurrent.atomic.AtomicLong;

import net.mcreator.crustychunks.procedures.ExplosionExampleProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class WariumExplosionCompat {
    private static final double MICRO_POWER = 2.0D;
    private static final double MEDIUM_POWER = 6.0D;
    private static final double LARGE_POWER = 10.0D;
    private static final double GIANT_POWER = 20.0D;
    private static final TagKey<Block> WARIUM_STEEL_ARMOR_BLOCKS =
            TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("crusty_chunks", "steel_armor_blocks"));
    /**
     * Incremented once per c4 call; each value salts one blast, so the subset turned into air
     * differs from blast to blast.
     */
    private static final AtomicLong C4_BLAST_SEQUENCE = new AtomicLong();
    /**
     * Kept per thread, so a C4 context set on one thread does not filter blocks for explosions
     * running on another.
     */
    private static final ThreadLocal<C4SteelBlastContext> C4_STEEL_BLAST = new ThreadLocal<>();

    private WariumExplosionCompat() {
    }

    public static void micro(LevelAccessor level, double x, double y, double z) {
        explode(level, x, y, z, MICRO_POWER);
    }

    public static void medium(LevelAccessor level, double x, double y, double z) {
        explode(level, x, y, z, MEDIUM_POWER);
    }

    public static void c4(LevelAccessor level, double x, double y, double z) {
        // The outer context is saved and restored in finally, so a c4 inside another c4's
        // explosion gets its own salt and the outer blast resumes with its own; with no outer
        // context, the thread-local is removed.
        C4SteelBlastContext previous = C4_STEEL_BLAST.get();
        C4_STEEL_BLAST.set(new C4SteelBlastContext(C4_BLAST_SEQUENCE.incrementAndGet()));
        try {
            explode(level, x, y, z, MEDIUM_POWER);
        } finally {
            if (previous == null) {
                C4_STEEL_BLAST.remove();
            } else {
                C4_STEEL_BLAST.set(previous);
            }
        }
    }

    public static void large(LevelAccessor level, double x, double y, double z) {
        explode(level, x, y, z, LARGE_POWER);
    }

    public static void giant(LevelAccessor level, double x, double y, double z) {
        explode(level, x, y, z, GIANT_POWER);
    }

    public static void explode(LevelAccessor level, double x, double y, double z, double power) {
        ExplosionExampleProcedure.execute(level, x, y, z, power);
    }

    // During a C4 blast, part of the steel blocks is reported to the explosion as air
    public static BlockState trackAndFilterSteelBlock(LevelAccessor level, BlockPos pos, BlockState state) {
        // Queuing happens for steel whether or not a C4 context is active; only the filtering
        // below depends on it.
        if (level instanceof ServerLevel serverLevel && pos != null && isWariumSteel(state)) {
            SteelDamageSavedData.observe(serverLevel, pos);
        }

        C4SteelBlastContext context = C4_STEEL_BLAST.get();
        if (context == null || pos == null || !isWariumSteel(state)) return state;
        // Positions for which protects is true get the default state of Blocks.f_50016_; all other
        // steel passes through unchanged.
        return context.protects(pos) ? Blocks.f_50016_.m_49966_() : state;
    }

    public static boolean isWariumSteel(BlockState state) {
        // Null states, and states for which m_60795_ is true, are never steel.
        if (state == null || state.m_60795_()) return false;
        if (state.m_204336_(WARIUM_STEEL_ARMOR_BLOCKS)) return true;

        // Fallback for untagged blocks: any crusty_chunks block whose path contains "steel"
        // anywhere counts.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return id != null
                && "crusty_chunks".equals(id.m_135827_())
                && id.m_135815_().contains("steel");
    }

    private static final class C4SteelBlastContext {
        private final long salt;

        private C4SteelBlastContext(long salt) {
            this.salt = salt;
        }

        // Mixes the position with the per-blast salt; true for roughly three of four positions
        private boolean protects(BlockPos pos) {
            // The salt is multiplied by a 64-bit constant and XORed with the packed position, then
            // two rounds of shift-by-33 XOR and a multiply mix the bits; only low bits 00, one of
            // four patterns, return false.
            long hash = pos.m_121878_() ^ (salt * -7046029254386353131L);
            hash ^= hash >>> 33;
            hash *= -49064778989728563L;
            hash ^= hash >>> 33;
            return (hash & 3L) != 0L;
        }
    }
}

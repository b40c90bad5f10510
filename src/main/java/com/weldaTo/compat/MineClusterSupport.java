/*
 * Lays land mines where mine-cluster projectiles land, and spawns and animates the cluster
 * bomblets that carry them. Entities are tagged with a persistent-data flag. A hit becomes a mine
 * through placeMineAtImpact, which tries ever wider searches that each end in tryPlaceLandMine,
 * and falls back to the entity's own position. When Valkyrien Skies is loaded, positions are also
 * passed through a helper that maps them to world coordinates. Spawning sends a fixed number of
 * bomblets out along one motion vector, and the rocket helpers add particles, periodic sounds and
 * a per-call speed boost.
 */
package com.weldaTo.compat;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.mcreator.crustychunks.procedures.ProjectilelibsProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class MineClusterSupport {
    public static final int NATIVE_CLUSTER_DISPENSE_TICK = 30;
    public static final int NATIVE_CLUSTER_BOMBLET_COUNT = 8;
    public static final float NATIVE_CLUSTER_INACCURACY = 12.0F;

    private static final String MINE_CLUSTER_FLAG = "WT_MineCluster";
    private static final ResourceLocation LAND_MINE_ID = new ResourceLocation("crusty_chunks", "land_mine");
    private static final ResourceLocation MINE_PLACE_SOUND_ID = new ResourceLocation("minecraft", "block.muddy_mangrove_roots.break");
    private static final ResourceLocation ROCKET_FLIGHT_SOUND_ID = new ResourceLocation("crusty_chunks", "rocketflight");
    private static final ResourceLocation ROCKET_FAR_SOUND_ID = new ResourceLocation("crusty_chunks", "rocketfar");

    private MineClusterSupport() {
    }

    /** True when the entity carries the mine cluster flag in its persistent data. */
    public static boolean isMineCluster(Entity entity) {
        // A null entity counts as unflagged.
        return entity != null && entity.getPersistentData().m_128471_(MINE_CLUSTER_FLAG);
    }

    /** Flags the entity as a mine cluster, so its hits lay mines instead of exploding. */
    public static void markMineCluster(Entity entity) {
        // Needs a non-null entity; isMineCluster reads back the same key.
        entity.getPersistentData().m_128379_(MINE_CLUSTER_FLAG, true);
    }

    /**
     * Tries five placements in order and stops at the first success: the anchor built from the hit
     * block and hit side, the block holding the exact hit point, a radius-4 ring search around the
     * hit block, the same search around the hit point mapped to world coordinates, and finally
     * spots near the entity. Returns false on a null level or hit, or when every attempt fails;
     * the last step needs a non-null entity.
     */
    public static boolean placeMineAtImpact(ServerLevel level, BlockHitResult hit, Entity entity) {
        if (level == null || hit == null) {
            return false;
        }

        BlockPos direct = hit.m_82425_().m_121945_(hit.m_82434_());
        if (tryPlaceFromAnchor(level, direct)) {
            return true;
        }

        BlockPos aroundHit = BlockPos.m_274446_(hit.m_82450_());
        if (tryPlaceFromAnchor(level, aroundHit)) {
            return true;
        }

        if (tryPlaceAroundAnchor(level, hit.m_82425_(), 4)) {
            return true;
        }

        // When mapping is unavailable the same point comes back, so this step repeats the search
        // around the hit point's own block.
        Vec3 worldImpact = tryResolveVsWorld(level, hit.m_82450_());
        if (tryPlaceAroundAnchor(level, BlockPos.m_274446_(worldImpact), 4)) {
            return true;
        }

        return tryPlaceNearEntity(level, entity);
    }

    public static boolean tryPlaceNearEntity(ServerLevel level, Entity entity) {
        BlockPos base = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        if (tryPlaceAroundAnchor(level, base, 3)) {
            return true;
        }
        Vec3 vsWorld = tryResolveVsWorld(level, entity.m_20182_());
        BlockPos vsBase = BlockPos.m_274446_(vsWorld);
        // Skipped when the mapped position lands in the same block, since it would only retry the
        // same candidates.
        if (!vsBase.equals(base) && tryPlaceAroundAnchor(level, vsBase, 3)) {
            return true;
        }
        return false;
    }

    /**
     * Returns pos unchanged when either argument is null, the mod is absent, or the helper throws
     * anything; catching Throwable also covers failures while loading the optional mod's classes.
     */
    private static Vec3 tryResolveVsWorld(ServerLevel level, Vec3 pos) {
        if (level == null || pos == null || !ModList.get().isLoaded("valkyrienskies")) {
            return pos;
        }
        try {
            return ValkyrienSkiesHelper.toWorldCoordinates(level, pos);
        } catch (Throwable ignored) {
            return pos;
        }
    }

    /**
     * Turns a block position and face into a launch point at the block's horizontal centre, raised
     * by yOffset, plus a direction vector, then delegates with fallback speed 0.3 and inaccuracy
     * 30. The speed used is that vector's length, so the fallback applies only when the length is
     * zero.
     */
    public static void spawnMineClusterBomblets(ServerLevel level, BlockPos pos, Direction direction,
            double yOffset) {
        if (level == null || pos == null || direction == null) {
            return;
        }

        spawnMineClusterBomblets(level,
                new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + yOffset, pos.m_123343_() + 0.5D),
                new Vec3(direction.m_122429_(), direction.m_122430_(), direction.m_122431_()),
                0.3F,
                30.0F);
    }

    public static void spawnMineClusterBomblets(ServerLevel level, Vec3 pos, Vec3 motion,
            float fallbackSpeed, float inaccuracy) {
        if (level == null || pos == null) {
            return;
        }

        // A null motion is treated as zero. Speed is the vector's length, for example (0.3, -0.4,
        // 0) gives 0.5. Below 1e-4 the bomblets go straight down at fallbackSpeed floored at 0.15:
        // 0.3 stays 0.3, while 0.1 becomes 0.15.
        Vec3 dir = motion == null ? Vec3.f_82478_ : motion;
        double speed = dir.m_82553_();
        if (speed < 1.0E-4D) {
            dir = new Vec3(0.0D, -1.0D, 0.0D);
            speed = Math.max(0.15D, fallbackSpeed);
        }
        // Every bomblet starts at the same point with the same vector; any spread comes only from
        // the inaccuracy passed to each shot.
        for (int i = 0; i < NATIVE_CLUSTER_BOMBLET_COUNT; i++) {
            MineClusterBombletEntity bomblet = MineClusterBombletEntity.create(level);
            bomblet.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bomblet.m_6686_(dir.f_82479_, dir.f_82480_, dir.f_82481_, (float) speed, inaccuracy);
            level.m_7967_(bomblet);
        }
    }

    /**
     * Takes the rocket's flight time. Each call emits four smoke particles jittered up to 0.1
     * around the rocket, a flame given the rocket's current velocity, and one vanilla particle.
     */
    public static void emitNativeClusterRocketFlightEffects(ServerLevel level, Entity rocket,
            double time) {
        Vec3 pos = rocket.m_20182_();

        for (int i = 0; i < 4; i++) {
            level.m_8767_((SimpleParticleType) CrustyChunksModParticleTypes.CAMP_SMOKE.get(),
                    pos.f_82479_ + Mth.m_216263_(level.m_213780_(), -0.1D, 0.1D),
                    pos.f_82480_ + Mth.m_216263_(level.m_213780_(), -0.1D, 0.1D),
                    pos.f_82481_ + Mth.m_216263_(level.m_213780_(), -0.1D, 0.1D),
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
        level.m_8767_((SimpleParticleType) CrustyChunksModParticleTypes.ROCKET_FLAME.get(),
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                rocket.m_20184_().f_82479_, rocket.m_20184_().f_82480_, rocket.m_20184_().f_82481_, 0.0D);
        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.1D, 0.1D, 0.1D, 0.01D);

        // True only when time is an exact multiple of 5, so fractional times never play sound.
        // Pitch drops by 1/30 per tick: time 10 gives about 1.07, time 30 gives 0.4. At multiples
        // of 10 the far sound also plays, at volume 40.
        if (time / 5.0D == Math.round(time / 5.0D)) {
            float pitch = (float) (1.4D - time / 30.0D);
            playRocketSound(level, BlockPos.m_274446_(pos), ROCKET_FLIGHT_SOUND_ID, 15.0F, pitch);
            if (time / 10.0D == Math.round(time / 10.0D)) {
                playRocketSound(level, BlockPos.m_274446_(pos), ROCKET_FAR_SOUND_ID, 40.0F, pitch);
            }
        }
    }

    /**
     * Scales motion by 1 + 0.02 times the procedure's value; a value of 1 gives 2% more speed per
     * call, and repeated calls compound.
     */
    public static Vec3 applyNativeClusterRocketThrust(Vec3 motion) {
        return motion.m_82490_(1.0D + 0.02D * ProjectilelibsProcedure.execute());
    }

    /**
     * A sound ID with no registry entry is skipped silently.
     */
    private static void playRocketSound(ServerLevel level, BlockPos pos, ResourceLocation soundId,
            float volume, float pitch) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
        if (sound != null) {
            level.m_5594_(null, pos, sound, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    /**
     * Tries up to 35 spots: the anchor and the blocks just above and below it, then each of the
     * eight surrounding columns at the same level, one up, one down and two down. Columns run dx,
     * then dz, from -1 to 1.
     */
    private static boolean tryPlaceFromAnchor(ServerLevel level, BlockPos anchor) {
        if (tryPlaceLandMine(level, anchor)
                || tryPlaceLandMine(level, anchor.m_7494_())
                || tryPlaceLandMine(level, anchor.m_7495_())) {
            return true;
        }

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                BlockPos candidate = anchor.m_7918_(dx, 0, dz);
                if (tryPlaceLandMine(level, candidate)
                        || tryPlaceLandMine(level, candidate.m_7494_())
                        || tryPlaceLandMine(level, candidate.m_7495_())
                        || tryPlaceLandMine(level, candidate.m_6625_(2))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Searches square rings of growing distance, so nearer columns win. Ring r holds 8r columns
     * (one at r=0), and each column is tried at heights 0, +1, -1, +2, -2, -3 in that order.
     * Radius 4 gives up to 81 columns and 486 attempts.
     */
    private static boolean tryPlaceAroundAnchor(ServerLevel level, BlockPos anchor, int radius) {
        if (anchor == null) {
            return false;
        }

        int[] yOffsets = new int[] { 0, 1, -1, 2, -2, -3 };
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skips interior cells already visited at a smaller r.
                    if (r > 0 && Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    for (int dy : yOffsets) {
                        BlockPos candidate = anchor.m_7918_(dx, dy, dz);
                        if (tryPlaceLandMine(level, candidate)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fails when the land mine block is not registered, the target fails the replaceability check,
     * or the block below is empty or lacks a sturdy upward face.
     */
    private static boolean tryPlaceLandMine(ServerLevel level, BlockPos pos) {
        Block mineBlock = ForgeRegistries.BLOCKS.getValue(LAND_MINE_ID);
        if (mineBlock == null) {
            return false;
        }

        BlockState existing = level.m_8055_(pos);
        if (!existing.m_247087_()) {
            return false;
        }

        BlockPos supportPos = pos.m_7495_();
        BlockState support = level.m_8055_(supportPos);
        if (support.m_60795_() || !support.m_60783_(level, supportPos, Direction.UP)) {
            return false;
        }

        // If the mine block has this boolean property, it is set from whether the fluid already at
        // the target matches, so a mine laid in that fluid keeps it.
        BlockState mineState = mineBlock.m_49966_();
        if (mineState.m_61138_(BlockStateProperties.f_61362_)) {
            mineState = mineState.m_61124_(BlockStateProperties.f_61362_,
                    level.m_6425_(pos).m_76152_() == Fluids.f_76193_);
        }

        // Flag 3 both updates neighbours and sends the change to clients. The placement sound,
        // with a random pitch between 0.9 and 1.1, plays only on success.
        boolean placed = level.m_7731_(pos, mineState, 3);
        if (placed) {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(MINE_PLACE_SOUND_ID);
            if (sound != null) {
                level.m_5594_(null, pos, sound, SoundSource.BLOCKS, 1.0F,
                        Mth.m_216267_(level.m_213780_(), 0.9F, 1.1F));
            }
        }
        return placed;
    }
}

/*
 * Replaces particles that appear near the muzzle of a battle cannon fitted with a muzzle brake,
 * spawning side vents that blow out left and right of the brake instead. findBrake scans the
 * blocks around the particle for brake blocks and works out the muzzle direction from neighbouring
 * barrel and breech blocks. It keeps the brake whose front lies closest to the particle.
 * redirectParticle and redirectBurst pass that match to spawnSideVent, or return false and spawn
 * nothing when no brake qualifies. hasRedirectTarget runs the same search without spawning.
 */
package com.weldaTo.compat.weapon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class BattleCannonMuzzleBrakeParticles {
    private static final ResourceLocation TYPE_1_BRAKE = new ResourceLocation("crusty_chunks", "type_1_bc_muzzle_brake");
    private static final ResourceLocation TYPE_2_BRAKE = new ResourceLocation("crusty_chunks", "type_2_bc_muzzle_brake");
    private static final ResourceLocation BATTLE_CANNON_BREECH = new ResourceLocation("crusty_chunks", "battle_cannon_breech");
    /**
     * Barrel blocks are matched by tag; the breech and both brakes are matched by registry id.
     */
    private static final TagKey<Block> BATTLE_CANNON_BARREL = BlockTags.create(new ResourceLocation("crusty_chunks", "bcbarrel"));

    private BattleCannonMuzzleBrakeParticles() {
    }

    /**
     * Emits one vent to a randomly chosen side. Of the incoming velocity, only the vertical part
     * is used, as a small nudge.
     */
    public static boolean redirectParticle(LevelAccessor level, ParticleOptions particle, double x, double y, double z,
                                           double velocityX, double velocityY, double velocityZ) {
        BrakeMatch brake = findBrake(level, x, y, z);
        if (brake == null) {
            return false;
        }

        RandomSource random = RandomSource.m_216327_();
        Direction side = random.m_188499_() ? brake.facing.m_122427_() : brake.facing.m_122428_();
        spawnSideVent(level, particle, brake, side, velocityY, random);
        return true;
    }

    public static boolean hasRedirectTarget(LevelAccessor level, double x, double y, double z) {
        return findBrake(level, x, y, z) != null;
    }

    /**
     * Turns a burst into vents that alternate right (even indices) and left (odd). A type 1 brake
     * adds 14 vents and a type 2 adds 20, so stockCount 6 on type 1 gives 20 vents, 10 per side.
     */
    public static boolean redirectBurst(LevelAccessor level, ParticleOptions particle, double x, double y, double z,
                                        Vec3 motion, int stockCount) {
        BrakeMatch brake = findBrake(level, x, y, z);
        if (brake == null) {
            return false;
        }

        RandomSource random = RandomSource.m_216327_();
        Direction right = brake.facing.m_122427_();
        Direction left = brake.facing.m_122428_();
        int count = stockCount + (brake.type2 ? 20 : 14);
        for (int i = 0; i < count; i++) {
            Direction side = (i & 1) == 0 ? right : left;
            spawnSideVent(level, particle, brake, side, motion.f_82480_, random);
        }

        return true;
    }

    /**
     * Scans a box 11 blocks across in x and z and 3 tall (363 cells). A brake counts only if it
     * has a horizontal "facing", a muzzle direction can be inferred, and the particle lies from
     * 0.35 behind to 5.25 ahead of the brake centre along the muzzle. The lowest squared distance
     * to the centre of the cell just ahead of the brake wins, and on ties the first match in scan
     * order stays.
     */
    private static BrakeMatch findBrake(LevelAccessor level, double x, double y, double z) {
        BlockPos origin = BlockPos.m_274561_(x, y, z);
        Vec3 particleOrigin = new Vec3(x, y, z);
        BrakeMatch best = null;
        double bestScore = Double.MAX_VALUE;

        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -5; dx <= 5; dx++) {
                for (int dz = -5; dz <= 5; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    BrakeKind kind = brakeKind(state);
                    if (kind == BrakeKind.NONE) {
                        continue;
                    }

                    Direction facing = getFacing(state);
                    if (facing == null || facing.m_122434_().m_122478_()) {
                        continue;
                    }

                    Direction muzzleFacing = inferMuzzleFacing(level, pos, facing);
                    if (muzzleFacing == null) {
                        continue;
                    }

                    Vec3 fromBrake = particleOrigin.m_82546_(Vec3.m_82512_(pos));
                    Vec3 forward = Vec3.m_82528_(muzzleFacing.m_122436_());
                    // Gives the signed distance along the muzzle. For example, a particle 2 blocks
                    // straight ahead gives 2 here and a score of 1.
                    double forwardDistance = fromBrake.m_82526_(forward);
                    if (forwardDistance < -0.35D || forwardDistance > 5.25D) {
                        continue;
                    }

                    double score = particleOrigin.m_82557_(Vec3.m_82512_(pos.m_121945_(muzzleFacing)));
                    if (score < bestScore) {
                        bestScore = score;
                        best = new BrakeMatch(pos, muzzleFacing, kind == BrakeKind.TYPE_2);
                    }
                }
            }
        }

        return best;
    }

    /**
     * Tries the state's facing, then its opposite. Failing both, a single horizontal barrel or
     * breech neighbour makes the muzzle point away from it; none, or more than one, gives null.
     */
    private static Direction inferMuzzleFacing(LevelAccessor level, BlockPos pos, Direction stateFacing) {
        Direction direct = terminalMuzzleFacing(level, pos, stateFacing);
        if (direct != null) {
            return direct;
        }

        Direction reversed = terminalMuzzleFacing(level, pos, stateFacing.m_122424_());
        if (reversed != null) {
            return reversed;
        }

        Direction connectedSide = null;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isBattleCannonConnection(level.m_8055_(pos.m_121945_(direction)))) {
                if (connectedSide != null) {
                    return null;
                }
                connectedSide = direction;
            }
        }

        return connectedSide == null ? null : connectedSide.m_122424_();
    }

    /**
     * Accepts the direction only when the brake ends the gun: no barrel or breech in front and one
     * behind.
     */
    private static Direction terminalMuzzleFacing(LevelAccessor level, BlockPos pos, Direction muzzleFacing) {
        if (isBattleCannonConnection(level.m_8055_(pos.m_121945_(muzzleFacing)))) {
            return null;
        }

        return isBattleCannonConnection(level.m_8055_(pos.m_121945_(muzzleFacing.m_122424_()))) ? muzzleFacing : null;
    }

    private static boolean isBattleCannonConnection(BlockState state) {
        return state.m_204336_(BATTLE_CANNON_BARREL) || hasId(state, BATTLE_CANNON_BREECH);
    }

    /**
     * Places the vent out to the chosen side of the brake, 0.5 to 0.78 above the block's base. It
     * launches mostly sideways with some push back toward the breech, and type 2 brakes use wider
     * offsets and faster speeds.
     */
    private static void spawnSideVent(LevelAccessor level, ParticleOptions particle, BrakeMatch brake, Direction side,
                                      double originalVelocityY, RandomSource random) {
        Direction back = brake.facing.m_122424_();
        double sideOffset = brake.type2 ? randomBetween(random, 1.55D, 2.75D) : randomBetween(random, 1.35D, 2.35D);
        // This offset is mostly negative, so vents start slightly behind the brake centre along
        // the muzzle.
        double forwardOffset = brake.type2 ? randomBetween(random, -0.55D, 0.08D) : randomBetween(random, -0.45D, 0.02D);
        double verticalOffset = brake.type2 ? randomBetween(random, 0.50D, 0.78D) : randomBetween(random, 0.50D, 0.70D);

        double px = brake.pos.m_123341_() + 0.5D
                + side.m_122429_() * sideOffset
                + brake.facing.m_122429_() * forwardOffset
                + randomBetween(random, -0.08D, 0.08D);
        double py = brake.pos.m_123342_() + verticalOffset;
        double pz = brake.pos.m_123343_() + 0.5D
                + side.m_122431_() * sideOffset
                + brake.facing.m_122431_() * forwardOffset
                + randomBetween(random, -0.08D, 0.08D);

        double sideSpeed = randomBetween(random, brake.type2 ? 5.5D : 4.5D, brake.type2 ? 8.0D : 6.5D);
        double backSpeed = randomBetween(random, brake.type2 ? 1.25D : 1.0D, brake.type2 ? 2.4D : 2.0D);
        // The original vertical velocity adds at most 0.04 either way; for example, 2.0 × 0.04 =
        // 0.08 is clamped to 0.04.
        double upward = randomBetween(random, 0.06D, 0.19D) + clamp(originalVelocityY * 0.04D, -0.04D, 0.04D);

        double vx = side.m_122429_() * sideSpeed + back.m_122429_() * backSpeed + randomBetween(random, -0.12D, 0.12D);
        double vy = upward;
        double vz = side.m_122431_() * sideSpeed + back.m_122431_() * backSpeed + randomBetween(random, -0.12D, 0.12D);

        level.m_7106_(particle, px, py, pz, vx, vy, vz);
    }

    private static BrakeKind brakeKind(BlockState state) {
        if (hasId(state, TYPE_1_BRAKE)) {
            return BrakeKind.TYPE_1;
        }
        if (hasId(state, TYPE_2_BRAKE)) {
            return BrakeKind.TYPE_2;
        }
        return BrakeKind.NONE;
    }

    private static boolean hasId(BlockState state, ResourceLocation id) {
        return id.equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
    }

    /**
     * Takes the first direction property named "facing", whatever the block class, or null when
     * the block has none.
     */
    private static Direction getFacing(BlockState state) {
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof DirectionProperty dirProp && "facing".equals(property.m_61708_())) {
                return state.m_61143_(dirProp);
            }
        }
        return null;
    }

    private static double randomBetween(RandomSource random, double min, double max) {
        // Returns a uniform value in [min, max) built from nextDouble.
        return min + random.m_188500_() * (max - min);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private enum BrakeKind {
        NONE,
        TYPE_1,
        TYPE_2
    }

    /**
     * Holds the chosen brake position, the inferred muzzle direction, and whether the brake is
     * type 2.
     */
    private static final class BrakeMatch {
        private final BlockPos pos;
        private final Direction facing;
        private final boolean type2;

        private BrakeMatch(BlockPos pos, Direction facing, boolean type2) {
            this.pos = pos;
            this.facing = facing;
            this.type2 = type2;
        }
    }
}

/*
 * Turns one run of the light autocannon fire script into a volley from up to four barrel lanes.
 * tick refills and finds an adjacent drum feeder. When powered, it measures the barrel slabs ahead
 * and checks for one round per lane, then runs the script with a thread-local VolleyContext set.
 * While that context is set, addFreshEntity sends each spawned projectile down the first lane and
 * copies it into the others. The extra rounds are taken from the feeder afterwards.
 */
package com.weldaTo.compat.weapon;

import com.weldaTo.ModBlocks;
import com.weldaTo.compat.AutocannonDrumAmmoPool;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.crustychunks.procedures.LACFireScriptProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.Vec3;

public final class QuadAutocannonFireSupport {

    /**
     * Refill limit handed to the drum pool on each tick.
     */
    private static final int DRUM_CAPACITY = 200;
    /**
     * Caps the barrel walk, so a lane has 0 to 6 sections.
     */
    private static final int MAX_BARREL_SECTIONS = 6;
    private static final String TAG_AMMO = "Ammo";
    private static final String TAG_AMMO_TYPE = "AmmoType";
    /**
     * Lets addFreshEntity, called from inside the script, find the current volley; tick sets it
     * and removes it.
     */
    private static final ThreadLocal<VolleyContext> ACTIVE_VOLLEY = new ThreadLocal<>();
    /**
     * Side order for findFeeder; the first drum found wins.
     */
    private static final Direction[] WARIUM_FEEDER_ORDER = {
            Direction.UP, Direction.DOWN, Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST
    };

    private QuadAutocannonFireSupport() {
    }

    /**
     * Unpowered, the script runs with no volley set, so its spawns pass through addFreshEntity
     * unchanged. Powered but with no lanes or too little ammo, the script is not run at all.
     */
    public static void tick(ServerLevel level, BlockPos cannonPos, BlockState state) {
        AutocannonDrumAmmoPool.refillFeeder(level, cannonPos.m_123341_(), cannonPos.m_123342_(), cannonPos.m_123343_(), DRUM_CAPACITY);

        BlockPos feederPos = findFeeder(level, cannonPos);
        boolean powered = level.m_276867_(cannonPos);
        if (!powered) {
            LACFireScriptProcedure.execute(level, cannonPos.m_123341_(), cannonPos.m_123342_(), cannonPos.m_123343_(), state);
            return;
        }

        // A state with the vertical TYPE property is treated as a vertical slab; otherwise its
        // horizontal slab half picks which lanes are searched.
        Direction facing = state.m_61143_(DirectionalSlabBlock.FACING);
        List<BarrelLane> lanes = state.m_61138_(DirectionalVerticalSlabBlock.TYPE)
                ? findConnectedVerticalLanes(level, cannonPos, facing, state.m_61143_(DirectionalVerticalSlabBlock.TYPE))
                : findConnectedHorizontalLanes(level, cannonPos, facing, state.m_61143_(SlabBlock.f_56353_));
        if (lanes.isEmpty() || !canFireVolley(level, feederPos, lanes.size())) {
            return;
        }

        // nativeSections is the longest lane and is the reference for speed scaling; the orElse
        // default is never used because lanes is non-empty here.
        VolleyContext context = new VolleyContext(cannonPos, facing, feederPos, lanes,
                lanes.stream().mapToInt(BarrelLane::sections).max().orElse(1));
        ACTIVE_VOLLEY.set(context);
        // Cleared in finally so that a throwing script leaves no context behind for later spawns
        // on this thread.
        try {
            LACFireScriptProcedure.execute(level, cannonPos.m_123341_(), cannonPos.m_123342_(), cannonPos.m_123343_(), state);
        } finally {
            ACTIVE_VOLLEY.remove();
            // Takes lanes minus one rounds, e.g. three for four lanes, and nothing when no
            // projectile was added.
            if (context.projectileSpawned) {
                consumeAdditionalRounds(level, context.feederPos, context.lanes.size() - 1);
            }
        }
    }

    /**
     * Outside a volley, or for an entity that is not a Projectile, it just adds the entity. In a
     * volley, if the first projectile is not added it returns false and makes no copies. A copy
     * that cannot be built is skipped, and a copy's own add result is ignored.
     */
    public static boolean addFreshEntity(ServerLevel level, Entity entity) {
        VolleyContext context = ACTIVE_VOLLEY.get();
        if (context != null && entity instanceof Projectile projectile) {
            // Captured before any rescaling, so each copy is scaled from the script's velocity
            // rather than the first lane's.
            Vec3 nativeMovement = projectile.m_20184_();
            BarrelLane firstLane = context.lanes.get(0);
            prepareProjectile(projectile, context, firstLane, nativeMovement);
            boolean added = level.m_7967_(projectile);
            if (!added) {
                return false;
            }
            context.projectileSpawned = true;
            for (int i = 1; i < context.lanes.size(); i++) {
                Projectile copy = copyProjectile(level, projectile);
                if (copy == null) {
                    continue;
                }
                prepareProjectile(copy, context, context.lanes.get(i), nativeMovement);
                level.m_7967_(copy);
            }
            return true;
        }
        return level.m_7967_(entity);
    }

    /**
     * Needs Small or SmallHE ammo and one whole round per lane; the stored count is floored, so
     * 3.7 rounds cannot feed four lanes.
     */
    private static boolean canFireVolley(ServerLevel level, BlockPos feederPos, int rounds) {
        if (feederPos == null) {
            return false;
        }
        BlockEntity feeder = level.m_7702_(feederPos);
        if (feeder == null) {
            return false;
        }
        CompoundTag tag = feeder.getPersistentData();
        String ammoType = tag.m_128461_(TAG_AMMO_TYPE);
        if (!("Small".equals(ammoType) || "SmallHE".equals(ammoType))) {
            return false;
        }
        return Math.floor(tag.m_128459_(TAG_AMMO)) >= rounds;
    }

    /**
     * The new count is clamped at zero, and the block entity is marked changed so the count is
     * saved.
     */
    private static void consumeAdditionalRounds(ServerLevel level, BlockPos feederPos, int amount) {
        if (feederPos == null || amount <= 0) {
            return;
        }
        BlockEntity feeder = level.m_7702_(feederPos);
        if (feeder == null) {
            return;
        }
        CompoundTag tag = feeder.getPersistentData();
        tag.m_128347_(TAG_AMMO, Math.max(0.0D, tag.m_128459_(TAG_AMMO) - amount));
        feeder.m_6596_();
    }

    /**
     * Returns null when no neighbour is a drum, which makes canFireVolley fail.
     */
    private static BlockPos findFeeder(ServerLevel level, BlockPos cannonPos) {
        for (Direction direction : WARIUM_FEEDER_ORDER) {
            BlockPos candidate = cannonPos.m_121945_(direction);
            if (AutocannonDrumAmmoPool.isAutocannonDrum(level.m_8055_(candidate))) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Lanes sit a quarter block either side of centre, with lower-half lanes a quarter block down
     * and upper-half lanes a quarter block up. A bottom cannon checks only the lower pair, a top
     * one only the upper pair, and a double one both. Facing north, right is east, so the bottom
     * lanes are at (-0.25, -0.25, 0) and (0.25, -0.25, 0).
     */
    private static List<BarrelLane> findConnectedHorizontalLanes(ServerLevel level, BlockPos cannonPos,
                                                                 Direction facing, SlabType cannonType) {
        List<BarrelLane> lanes = new ArrayList<>(4);
        Direction right = facing.m_122427_();
        Vec3 lateral = new Vec3(right.m_122429_(), 0.0D, right.m_122431_()).m_82490_(0.25D);

        if (cannonType != SlabType.TOP) {
            int sections = countConnectedSections(level, cannonPos, facing, SlabType.BOTTOM);
            if (sections > 0) {
                lanes.add(new BarrelLane(lateral.m_82490_(-1.0D).m_82520_(0.0D, -0.25D, 0.0D), sections));
                lanes.add(new BarrelLane(lateral.m_82520_(0.0D, -0.25D, 0.0D), sections));
            }
        }
        if (cannonType != SlabType.BOTTOM) {
            int sections = countConnectedSections(level, cannonPos, facing, SlabType.TOP);
            if (sections > 0) {
                lanes.add(new BarrelLane(lateral.m_82490_(-1.0D).m_82520_(0.0D, 0.25D, 0.0D), sections));
                lanes.add(new BarrelLane(lateral.m_82520_(0.0D, 0.25D, 0.0D), sections));
            }
        }
        return lanes;
    }

    /**
     * The same layout turned on its side: a left-half run gives the two left lanes, one low and
     * one high, and a right-half run gives the two right ones.
     */
    private static List<BarrelLane> findConnectedVerticalLanes(ServerLevel level, BlockPos cannonPos,
                                                               Direction facing, VerticalSlabType cannonType) {
        List<BarrelLane> lanes = new ArrayList<>(4);
        Direction right = facing.m_122427_();
        Vec3 lateral = new Vec3(right.m_122429_(), 0.0D, right.m_122431_()).m_82490_(0.25D);

        if (cannonType != VerticalSlabType.RIGHT) {
            int sections = countConnectedVerticalSections(level, cannonPos, facing, VerticalSlabType.LEFT);
            if (sections > 0) {
                lanes.add(new BarrelLane(lateral.m_82490_(-1.0D).m_82520_(0.0D, -0.25D, 0.0D), sections));
                lanes.add(new BarrelLane(lateral.m_82490_(-1.0D).m_82520_(0.0D, 0.25D, 0.0D), sections));
            }
        }
        if (cannonType != VerticalSlabType.LEFT) {
            int sections = countConnectedVerticalSections(level, cannonPos, facing, VerticalSlabType.RIGHT);
            if (sections > 0) {
                lanes.add(new BarrelLane(lateral.m_82520_(0.0D, -0.25D, 0.0D), sections));
                lanes.add(new BarrelLane(lateral.m_82520_(0.0D, 0.25D, 0.0D), sections));
            }
        }
        return lanes;
    }

    /**
     * Counts barrel slabs straight ahead until one is a different block, faces elsewhere, or
     * covers only the other half. A double slab counts for either half, so a run of doubles feeds
     * both lane pairs.
     */
    private static int countConnectedSections(ServerLevel level, BlockPos cannonPos, Direction facing,
                                              SlabType requiredHalf) {
        int sections = 0;
        for (int distance = 1; distance <= MAX_BARREL_SECTIONS; distance++) {
            BlockState barrel = level.m_8055_(cannonPos.m_5484_(facing, distance));
            if ((barrel.m_60734_() != ModBlocks.DOUBLE_AUTOCANNON_BARREL_SLAB.get()
                    && barrel.m_60734_() != ModBlocks.ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB.get())
                    || !barrel.m_61138_(DirectionalSlabBlock.FACING)
                    || barrel.m_61143_(DirectionalSlabBlock.FACING) != facing
                    || !barrel.m_61138_(SlabBlock.f_56353_)) {
                break;
            }
            SlabType barrelType = barrel.m_61143_(SlabBlock.f_56353_);
            if (barrelType != SlabType.DOUBLE && barrelType != requiredHalf) {
                break;
            }
            sections++;
        }
        return sections;
    }

    private static int countConnectedVerticalSections(ServerLevel level, BlockPos cannonPos, Direction facing,
                                                      VerticalSlabType requiredHalf) {
        int sections = 0;
        for (int distance = 1; distance <= MAX_BARREL_SECTIONS; distance++) {
            BlockState barrel = level.m_8055_(cannonPos.m_5484_(facing, distance));
            if ((barrel.m_60734_() != ModBlocks.VERTICAL_DOUBLE_AUTOCANNON_BARREL_SLAB.get()
                    && barrel.m_60734_() != ModBlocks.VERTICAL_ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB.get())
                    || !barrel.m_61138_(DirectionalVerticalSlabBlock.FACING)
                    || barrel.m_61143_(DirectionalVerticalSlabBlock.FACING) != facing
                    || !barrel.m_61138_(DirectionalVerticalSlabBlock.TYPE)) {
                break;
            }
            VerticalSlabType barrelType = barrel.m_61143_(DirectionalVerticalSlabBlock.TYPE);
            if (barrelType != VerticalSlabType.DOUBLE && barrelType != requiredHalf) {
                break;
            }
            sections++;
        }
        return sections;
    }

    /**
     * Copies the type, owner, motion, current and previous rotations and, for arrows, the paired
     * getter and setter values. Position is left for prepareProjectile to set. Returns null when
     * the type does not build a Projectile.
     */
    private static Projectile copyProjectile(ServerLevel level, Projectile source) {
        EntityType<?> type = source.m_6095_();
        Entity created = type.m_20615_(level);
        if (!(created instanceof Projectile copy)) {
            return null;
        }
        copy.m_5602_(source.m_19749_());
        copy.m_20256_(source.m_20184_());
        copy.m_146922_(source.m_146908_());
        copy.m_146926_(source.m_146909_());
        copy.f_19859_ = source.f_19859_;
        copy.f_19860_ = source.f_19860_;
        if (source instanceof AbstractArrow sourceArrow && copy instanceof AbstractArrow copyArrow) {
            copyArrow.m_36781_(sourceArrow.m_36789_());
            copyArrow.m_36735_(sourceArrow.m_150123_());
            copyArrow.m_36762_(sourceArrow.m_36792_());
            copyArrow.m_36767_(sourceArrow.m_36796_());
            if (sourceArrow.m_6060_()) {
                copyArrow.m_20254_(1);
            }
        }
        return copy;
    }

    private static void prepareProjectile(Projectile projectile, VolleyContext context, BarrelLane lane, Vec3 nativeMovement) {
        // The muzzle is 1.5 blocks plus one per section ahead of the block centre, plus the lane
        // offset; three sections facing east put it 4.5 blocks east of centre.
        Vec3 center = Vec3.m_82512_(context.cannonPos);
        Vec3 muzzle = center.m_82520_(context.facing.m_122429_() * (1.5D + lane.sections),
                0.0D,
                context.facing.m_122431_() * (1.5D + lane.sections));
        muzzle = muzzle.m_82549_(lane.offset);
        projectile.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);

        // Speed is scaled by (5 + sections / 1.5) / (5 + nativeSections / 1.5), so the longest
        // lane keeps the script's speed. A 3-section lane beside a 6-section one gets 7 / 9, about
        // 0.78. Near-zero motion is left alone.
        double sourceSpeed = nativeMovement.m_82553_();
        if (sourceSpeed > 1.0E-7D) {
            double nativeVelocityFactor = 5.0D + context.nativeSections / 1.5D;
            double laneVelocityFactor = 5.0D + lane.sections / 1.5D;
            projectile.m_20256_(nativeMovement.m_82490_(laneVelocityFactor / nativeVelocityFactor));
        }
    }

    private record BarrelLane(Vec3 offset, int sections) {
    }

    /**
     * Shared by tick and addFreshEntity on one thread; projectileSpawned turns true once the first
     * lane's projectile is added.
     */
    private static final class VolleyContext {
        private final BlockPos cannonPos;
        private final Direction facing;
        private final BlockPos feederPos;
        private final List<BarrelLane> lanes;
        private final int nativeSections;
        private boolean projectileSpawned;

        private VolleyContext(BlockPos cannonPos, Direction facing, BlockPos feederPos,
                              List<BarrelLane> lanes, int nativeSections) {
            this.cannonPos = cannonPos;
            this.facing = facing;
            this.feederPos = feederPos;
            this.lanes = lanes;
            this.nativeSections = nativeSections;
        }
    }
}

/*
 * Implements a directional claymore block. Once placed, it waits an arming delay and then checks
 * every few ticks for a living entity in a box in front of it. The nearest visible target makes it
 * fire a fan of pellets, remove itself and set off a small explosion.
 * triggerClaymoresWatchingBlock, called from the placement event handler, fires claymores when a
 * movement-blocking block is placed in their trigger column. Right-clicking picks the claymore
 * back up. Shapes are built once per horizontal facing from a north-facing model rotated into
 * place.
 */
package com.weldaTo.compat;

import java.util.LinkedHashSet;
import java.util.List;

import net.mcreator.crustychunks.entity.TinyprojectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.procedures.ProjectileLibsSmallArmsProcedure;
import net.mcreator.crustychunks.procedures.ShotgunFireSoundProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * FACING is the only state property, and every shape, trigger box, muzzle point and firing
 * direction is derived from it.
 */
public class ClaymoreBlock extends HorizontalDirectionalBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Ticks between first placement and the first entity check.
     */
    private static final int INITIAL_ARM_DELAY_TICKS = 10;
    /**
     * Delay between entity checks while nothing is found; each check that finds nothing schedules
     * the next one with this delay.
     */
    private static final int POLL_TICKS = 2;

    /**
     * Persistent-data keys written on each pellet: a flag marking it as a claymore pellet and a
     * lifetime counter that starts at CLAYMORE_PELLET_LIFETIME_TICKS. This class only writes them.
     */
    public static final String CLAYMORE_PELLET_NBT = "WT_ClaymorePellet";
    public static final String CLAYMORE_PELLET_LIFETIME_NBT = "WT_ClaymorePelletLife";
    public static final int CLAYMORE_PELLET_LIFETIME_TICKS = 10;

    /**
     * TRIGGER_RANGE_BLOCKS bounds the block-placement column. The three doubles size the entity
     * trigger box measured from the block centre and base.
     */
    private static final int TRIGGER_RANGE_BLOCKS = 3;
    private static final double TRIGGER_RANGE = 3.0D;
    private static final double TRIGGER_HALF_WIDTH = 0.55D;
    private static final double TRIGGER_HEIGHT = 1.85D;

    /**
     * With 24 pellets across a 90 degree arc, neighbouring pellets sit 90 / 23, or about 3.9
     * degrees, apart before jitter.
     */
    private static final int PELLET_COUNT = 24;
    private static final double PELLET_DAMAGE = 2.50D;
    private static final int PELLET_KNOCKBACK = 1;
    private static final float PELLET_BASE_SPEED = 3.60F;
    private static final double PELLET_ARC_DEGREES = 90.0D;
    private static final double PELLET_VERTICAL_SPREAD_DEGREES = 18.0D;
    private static final float PELLET_INACCURACY = 1.50F;
    
    private static final float CLAYMORE_EXPLOSION_POWER = 2.0F;

    /**
     * Shapes are built once per facing here, because makeShape merges five boxes and the shape is
     * queried often.
     */
    private static final VoxelShape SHAPE_NORTH = makeShape(Direction.NORTH);
    private static final VoxelShape SHAPE_SOUTH = makeShape(Direction.SOUTH);
    private static final VoxelShape SHAPE_EAST = makeShape(Direction.EAST);
    private static final VoxelShape SHAPE_WEST = makeShape(Direction.WEST);

    public ClaymoreBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(1.0F, 6.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
        // The default state faces NORTH; placement replaces it with the facing from the placement
        // context.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be declared here, or no state could carry it and the set calls on FACING
        // would fail.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The context's horizontal direction is used as-is, with no reversal, so the trigger zone
        // lies on that side of the block.
        Direction facing = context.m_8125_();
        return this.m_49966_().m_61124_(FACING, facing);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation and mirroring only remap FACING; shapes, trigger boxes and muzzle points follow
        // because they are all read from FACING.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returns the cached shape for the current facing.
        return shapeFor(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This second shape query returns the same per-facing shape as the one above.
        return m_5940_(state, level, pos, context);
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // This query returns an empty shape instead of the model shape.
        return Shapes.m_83040_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client only reports success. Removal and item handling run on the server, so the
        // item is granted once.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // The stack is built from this block's item before removal, so pickup does not depend on
        // any loot drop.
        ItemStack stack = new ItemStack(this.m_5456_());
        level.m_7471_(pos, false);
        // When the abilities flag is set, nothing is given. Otherwise the stack goes to the
        // inventory, and if adding it fails it is handed to the drop call instead.
        if (!player.m_150110_().f_35937_ && !player.m_36356_(stack)) {
            player.m_36176_(stack, false);
        }
        // Plays this block's sound-type sound at 0.55 volume and 1.15 pitch as pickup feedback.
        level.m_5594_(null, pos, state.getSoundType(level, pos, player).m_56775_(), SoundSource.BLOCKS, 0.55F, 1.15F);
        return InteractionResult.CONSUME;
    }


    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Schedules the first check only when the previous block was a different block. A state
        // change on an existing claymore therefore does not restart the arming delay.
        if (!level.f_46443_ && !state.m_60713_(oldState.m_60734_())) {
            level.m_186460_(pos, this, INITIAL_ARM_DELAY_TICKS);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // Any neighbour update schedules a check POLL_TICKS later, so polling can resume after
        // something changes around the claymore.
        if (!level.f_46443_) {
            level.m_186460_(pos, this, POLL_TICKS);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Direction facing = state.m_61143_(FACING);
        // A target fires the claymore and returns without rescheduling, because the block is
        // removed. Otherwise the next check is scheduled, so polling continues as long as nothing
        // is found.
        if (findTriggerTarget(level, pos, facing) != null) {
            fireAndConsume(level, pos, facing, random);
            return;
        }
        level.m_186460_(pos, this, POLL_TICKS);
    }

    /**
     * Does a broad search with the trigger box, then measures each candidate's box centre against
     * the muzzle along the facing. It returns the nearest candidate in range with clear sight, or
     * null when there is none.
     */
    private static LivingEntity findTriggerTarget(ServerLevel level, BlockPos pos, Direction facing) {
        AABB box = triggerBox(pos, facing);
        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, box, candidate -> candidate.m_6084_() && !candidate.m_5833_());
        if (entities.isEmpty()) {
            return null;
        }

        Vec3 origin = muzzlePos(pos, facing);
        Vec3 forward = Vec3.m_82528_(facing.m_122436_()).m_82541_();
        LivingEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (LivingEntity entity : entities) {
            Vec3 target = entity.m_20191_().m_82399_();
            Vec3 toTarget = target.m_82546_(origin);
            // forwardDistance is how far the centre lies in front of the muzzle along the unit
            // facing vector. The 0 to 3.35 window reaches a little past TRIGGER_RANGE.
            double forwardDistance = toTarget.m_82526_(forward);
            if (forwardDistance < 0.0D || forwardDistance > 3.35D) {
                continue;
            }

            Vec3 projected = forward.m_82490_(forwardDistance);
            // The lateral offset comes from the part of toTarget left after removing the forward
            // component. Example: facing NORTH, a centre 2 ahead and 0.5 to the east gives forward
            // 2 and lateral about 0.5, so it is kept.
            double lateralDistance = toTarget.m_82546_(projected).m_165924_();
            if (lateralDistance > 0.90D) {
                continue;
            }

            // A candidate hidden from the muzzle is skipped rather than ending the search. Among
            // the rest, the smallest forward distance wins.
            if (hasLineOfSight(level, origin, entity) && forwardDistance < closestDist) {
                closestDist = forwardDistance;
                closest = entity;
            }
        }
        return closest;
    }

    private static boolean hasLineOfSight(ServerLevel level, Vec3 origin, LivingEntity target) {
        AABB bounds = target.m_20191_();
        // Samples one point supplied by the entity, the box centre, and a point on the centre
        // column 0.2 above the box bottom.
        Vec3[] samples = new Vec3[] {
            target.m_146892_(),
            bounds.m_82399_(),
            new Vec3(bounds.m_82399_().f_82479_, bounds.f_82289_ + 0.2D, bounds.m_82399_().f_82481_)
        };
        // Every sample point must be visible from the muzzle.
        for (Vec3 sample : samples) {
            // Each ray checks block collision shapes only and ignores fluids, with the target
            // passed as the context entity. Any result other than MISS blocks the view.
            BlockHitResult hit = level.m_45547_(new ClipContext(origin, sample, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                return false;
            }
        }
        return true;
    }

    public static void triggerClaymoresWatchingBlock(ServerLevel level, BlockPos placedPos) {
        // Only blocks that obstruct movement trigger claymores.
        if (!isClaymoreTriggeringBlock(level, placedPos)) {
            return;
        }

        // Keeps discovery order without duplicates, so each found claymore is fired at most once
        // per placement.
        LinkedHashSet<BlockPos> toFire = new LinkedHashSet<>();
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            for (int distance = 1; distance <= TRIGGER_RANGE_BLOCKS; distance++) {
                // A claymore facing `facing` watches blocks ahead of it, so it sits `distance`
                // blocks from the placed block in the opposite direction. Example: for a block
                // placed at z=10 and facing NORTH, the candidates are at z=11, 12 and 13.
                BlockPos base = placedPos.m_5484_(facing.m_122424_(), distance);

                // Claymore on the same level as the placed block.
                BlockPos sameY = base;
                BlockState sameYState = level.m_8055_(sameY);
                // isBlockInsideTriggerColumn repeats the test from the claymore's side and accepts
                // the claymore's level or the one above it. That is why the second check looks one
                // block below.
                if (sameYState.m_60734_() instanceof ClaymoreBlock
                        && sameYState.m_61143_(FACING) == facing
                        && isBlockInsideTriggerColumn(sameY, facing, placedPos)) {
                    toFire.add(sameY.m_7949_());
                }

                // Claymore one block below the placed block.
                BlockPos below = base.m_7495_();
                BlockState belowState = level.m_8055_(below);
                if (belowState.m_60734_() instanceof ClaymoreBlock
                        && belowState.m_61143_(FACING) == facing
                        && isBlockInsideTriggerColumn(below, facing, placedPos)) {
                    toFire.add(below.m_7949_());
                }
            }
        }

        for (BlockPos claymorePos : toFire) {
            // The state is read again before firing, because the explosion from an earlier
            // claymore in this loop may already have removed this one.
            BlockState claymoreState = level.m_8055_(claymorePos);
            if (claymoreState.m_60734_() instanceof ClaymoreBlock) {
                fireAndConsume(level, claymorePos, claymoreState.m_61143_(FACING), level.f_46441_);
            }
        }
    }

    public static boolean isSolidObstruction(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Air, or a block with an empty collision shape, does not count as an obstruction.
        return !state.m_60795_() && !state.m_60812_(level, pos).m_83281_();
    }

    private static boolean isClaymoreTriggeringBlock(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Air is rejected before its collision shape is queried.
        if (state.m_60795_()) {
            return false;
        }

        // Only blocks with a collision shape count; blocks without one do not.
        return !state.m_60812_(level, pos).m_83281_();
    }

    private static boolean hasBlockObstructionInTriggerZone(BlockGetter level, BlockPos pos, Direction facing) {
        // Walks up to TRIGGER_RANGE_BLOCKS ahead, checking each block and the one above it, and
        // stops at the first solid one.
        for (int distance = 1; distance <= TRIGGER_RANGE_BLOCKS; distance++) {
            BlockPos base = pos.m_5484_(facing, distance);
            if (isSolidObstruction(level, base) || isSolidObstruction(level, base.m_7494_())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBlockInsideTriggerColumn(BlockPos claymorePos, Direction facing, BlockPos blockPos) {
        // dy may only be 0 or 1, so the column is two blocks tall, starting at the claymore's
        // level.
        int dy = blockPos.m_123342_() - claymorePos.m_123342_();
        if (dy < 0 || dy > 1) {
            return false;
        }

        int dx = blockPos.m_123341_() - claymorePos.m_123341_();
        int dz = blockPos.m_123343_() - claymorePos.m_123343_();
        // The offset must lie 1 to 3 blocks ahead on the facing axis with no sideways offset;
        // NORTH and WEST point toward negative z and x.
        return switch (facing) {
            case NORTH -> dx == 0 && dz <= -1 && dz >= -TRIGGER_RANGE_BLOCKS;
            case SOUTH -> dx == 0 && dz >= 1 && dz <= TRIGGER_RANGE_BLOCKS;
            case WEST -> dz == 0 && dx <= -1 && dx >= -TRIGGER_RANGE_BLOCKS;
            case EAST -> dz == 0 && dx >= 1 && dx <= TRIGGER_RANGE_BLOCKS;
            default -> false;
        };
    }


    /**
     * Spans from 0.05 to 3.15 ahead of the block centre, 1.1 wide, and 1.85 tall from the block
     * base. Example: NORTH at (0,64,0) gives x -0.05 to 1.05, y 64 to 65.85 and z -2.65 to 0.45.
     */
    private static AABB triggerBox(BlockPos pos, Direction facing) {
        double cx = pos.m_123341_() + 0.5D;
        double cy = pos.m_123342_();
        double cz = pos.m_123343_() + 0.5D;
        return switch (facing) {
            case NORTH -> new AABB(cx - TRIGGER_HALF_WIDTH, cy, cz - TRIGGER_RANGE - 0.15D,
                                   cx + TRIGGER_HALF_WIDTH, cy + TRIGGER_HEIGHT, cz - 0.05D);
            case SOUTH -> new AABB(cx - TRIGGER_HALF_WIDTH, cy, cz + 0.05D,
                                   cx + TRIGGER_HALF_WIDTH, cy + TRIGGER_HEIGHT, cz + TRIGGER_RANGE + 0.15D);
            case WEST -> new AABB(cx - TRIGGER_RANGE - 0.15D, cy, cz - TRIGGER_HALF_WIDTH,
                                  cx - 0.05D, cy + TRIGGER_HEIGHT, cz + TRIGGER_HALF_WIDTH);
            case EAST -> new AABB(cx + 0.05D, cy, cz - TRIGGER_HALF_WIDTH,
                                  cx + TRIGGER_RANGE + 0.15D, cy + TRIGGER_HEIGHT, cz + TRIGGER_HALF_WIDTH);
            // A non-horizontal facing falls back to the block's own cube.
            default -> new AABB(pos);
        };
    }

    private static void fireAndConsume(ServerLevel level, BlockPos pos, Direction facing, RandomSource random) {
        // Order of steps: sound, then pellets from the muzzle, then block removal, then the
        // explosion centred on the muzzle.
        Vec3 muzzle = muzzlePos(pos, facing);
        Vec3 forward = Vec3.m_82528_(facing.m_122436_()).m_82541_();

        try {
            ShotgunFireSoundProcedure.execute(level, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        } catch (Throwable ignored) {
            // Sound is optional; firing goes on without it.
        }

        float speed = PELLET_BASE_SPEED;
        try {
            // The helper's return value multiplies the base speed; for example, a return of 1.0
            // leaves 3.6.
            speed *= (float) ProjectileLibsSmallArmsProcedure.execute();
        } catch (Throwable ignored) {
            // Falls back to the base speed if the helper fails.
        }

        for (int i = 0; i < PELLET_COUNT; i++) {
            // Each pellet gets its own direction from its index and fresh random jitter.
            Vec3 direction = pelletDirection(forward, i, random);
            TinyprojectileEntity pellet = new TinyprojectileEntity(CrustyChunksModEntities.TINYPROJECTILE.get(), level);
            pellet.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
            pellet.m_36781_(PELLET_DAMAGE);
            pellet.m_36735_(PELLET_KNOCKBACK);
            pellet.getPersistentData().m_128379_(CLAYMORE_PELLET_NBT, true);
            pellet.getPersistentData().m_128405_(CLAYMORE_PELLET_LIFETIME_NBT, CLAYMORE_PELLET_LIFETIME_TICKS);
            pellet.m_36762_(true);
            pellet.m_20242_(true);
            // Adds up to 0.25 of random extra speed per pellet, so at the base speed pellets
            // launch between 3.6 and 3.85.
            pellet.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed + random.m_188501_() * 0.25F, PELLET_INACCURACY);
            level.m_7967_(pellet);
        }

        // The block is removed before the explosion, so a later poll or placement scan cannot fire
        // it again.
        level.m_7471_(pos, false);
        smallClaymoreExplosion(level, muzzle, random);
    }

/**
 * Yaw is -45 + index × 90/23 degrees, plus jitter of up to ±2. Pitch is random within ±9 degrees,
 * raised by 2. Example: index 0 aims near -45°, index 11 near -2°, and index 23 near +45°.
 */
private static Vec3 pelletDirection(Vec3 forward, int pelletIndex, RandomSource random) {
        Vec3 horizontalForward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_).m_82541_();
        // right is horizontalForward turned 90 degrees in the horizontal plane (east when facing
        // NORTH), and positive yaw turns toward it.
        Vec3 right = new Vec3(-horizontalForward.f_82481_, 0.0D, horizontalForward.f_82479_).m_82541_();

        double arcStart = -PELLET_ARC_DEGREES / 2.0D;
        double arcStep = PELLET_ARC_DEGREES / (PELLET_COUNT - 1);
        double yawDegrees = arcStart + (arcStep * pelletIndex) + ((random.m_188500_() - 0.5D) * 4.0D);
        double pitchDegrees = ((random.m_188500_() - 0.5D) * PELLET_VERTICAL_SPREAD_DEGREES) + 2.0D;

        double yaw = Math.toRadians(yawDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        Vec3 horizontal = horizontalForward.m_82490_(Math.cos(yaw)).m_82549_(right.m_82490_(Math.sin(yaw))).m_82541_();
        // Pitch scales the horizontal part by cos and sets y to sin, so the result is renormalized
        // to unit length.
        return new Vec3(horizontal.f_82479_ * Math.cos(pitch), Math.sin(pitch), horizontal.f_82481_ * Math.cos(pitch)).m_82541_();
    }

    private static void smallClaymoreExplosion(ServerLevel level, Vec3 center, RandomSource random) {
        // Explosion of power 2 with the TNT interaction mode, followed by two particle bursts just
        // above the centre.
        level.m_254849_(null, center.f_82479_, center.f_82480_, center.f_82481_, CLAYMORE_EXPLOSION_POWER, Level.ExplosionInteraction.TNT);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.15D, center.f_82481_, 1, 0.12D, 0.08D, 0.12D, 0.0D);
        level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_ + 0.2D, center.f_82481_, 10, 0.35D, 0.20D, 0.35D, 0.04D);

        // Layered near and far explosion sounds.
        playWariumExplosionSound(level, center, "crusty_chunks:smallexplosion", 15.0F, 1.05F + random.m_188501_() * 0.15F);
        playWariumExplosionSound(level, center, "crusty_chunks:explosionsmallfar", 45.0F, 0.82F + random.m_188501_() * 0.10F);
    }

    private static void playWariumExplosionSound(ServerLevel level, Vec3 center, String soundId, float volume, float pitch) {
        // Sounds are looked up by id each time one plays; an id that is not registered is skipped
        // without error.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(soundId));
        if (sound != null) {
            level.m_5594_(null, BlockPos.m_274446_(center), sound, SoundSource.MASTER, volume, pitch);
        }
    }

    private static Vec3 muzzlePos(BlockPos pos, Direction facing) {
        Vec3 forward = Vec3.m_82528_(facing.m_122436_()).m_82541_();
        // The muzzle is 0.42 from the block centre toward the facing, and 0.42 above the base.
        // Example: NORTH at (0,64,0) gives (0.5, 64.42, 0.08).
        return new Vec3(pos.m_123341_() + 0.5D + forward.f_82479_ * 0.42D,
                        pos.m_123342_() + 0.42D,
                        pos.m_123343_() + 0.5D + forward.f_82481_ * 0.42D);
    }

    private static VoxelShape shapeFor(Direction facing) {
        return switch (facing) {
            // Vertical facings fall back to the north shape.
            case SOUTH -> SHAPE_SOUTH;
            case EAST -> SHAPE_EAST;
            case WEST -> SHAPE_WEST;
            case NORTH -> SHAPE_NORTH;
            default -> SHAPE_NORTH;
        };
    }

    private static VoxelShape makeShape(Direction facing) {
        VoxelShape shape = Shapes.m_83040_();

        // Simple local model, authored as if the front faces NORTH, then rotated to the placed facing.
        shape = Shapes.m_83110_(shape, rotatedBox(4.0D, 2.0D, 9.0D, 12.0D, 6.0D, 10.0D, facing));
        shape = Shapes.m_83110_(shape, rotatedBox(5.0D, 2.0D, 8.0D, 11.0D, 6.0D, 9.0D, facing));
        shape = Shapes.m_83110_(shape, rotatedBox(6.0D, 5.5D, 8.5D, 10.0D, 6.5D, 9.5D, facing));
        shape = Shapes.m_83110_(shape, rotatedBox(4.5D, 0.0D, 8.5D, 5.5D, 2.4D, 10.0D, facing));
        shape = Shapes.m_83110_(shape, rotatedBox(10.5D, 0.0D, 8.5D, 11.5D, 2.4D, 10.0D, facing));

        return shape.m_83296_();
    }

    /**
     * Only x and z are rotated; the y range passes through unchanged. Values are in the 0 to 16
     * units that the box call takes.
     */
    private static VoxelShape rotatedBox(double northX1, double y1, double northZ1, double northX2, double y2, double northZ2, Direction facing) {
        double[] xz = rotateAabb(northX1, northZ1, northX2, northZ2, facing);
        return Block.m_49796_(xz[0], y1, xz[1], xz[2], y2, xz[3]);
    }

    private static double[] rotateAabb(double northX1, double northZ1, double northX2, double northZ2, Direction facing) {
        // Mirrors or swaps axes inside the 16-unit block and keeps min below max. Example: x
        // 4..12, z 9..10 becomes z 6..7 for SOUTH; x 9..10, z 4..12 for WEST; and x 6..7, z 4..12
        // for EAST.
        return switch (facing) {
            case NORTH -> new double[] { northX1, northZ1, northX2, northZ2 };
            case SOUTH -> new double[] { 16.0D - northX2, 16.0D - northZ2, 16.0D - northX1, 16.0D - northZ1 };
            case WEST -> new double[] { northZ1, 16.0D - northX2, northZ2, 16.0D - northX1 };
            case EAST -> new double[] { 16.0D - northZ2, northX1, 16.0D - northZ1, northX2 };
            default -> new double[] { northX1, northZ1, northX2, northZ2 };
        };
    }
}

/*
 * Defines a block with a horizontal FACING, a VerticalSlabType half (LEFT, RIGHT or DOUBLE) and a
 * WATERLOGGED flag. A fresh placement picks the half from the clicked face, or from where the
 * click landed when the face does not settle it. Using a matching item on a single half turns the
 * existing state into DOUBLE. The half is stored relative to FACING, so the shape method and
 * mirroring turn it back into an absolute side through FACING.m_122427_() or m_122428_(). Double
 * slabs refuse fluid, and placing the second half clears WATERLOGGED.
 */
package com.weldaTo.compat.weapon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class DirectionalVerticalSlabBlock extends Block implements SimpleWaterloggedBlock {
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<VerticalSlabType> TYPE = EnumProperty.m_61587_("type", VerticalSlabType.class);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    /**
     * Half-block boxes in sixteenths of a block: each spans the full height and width and covers 8
     * of 16 units along one horizontal axis, e.g. WEST_HALF spans x 0 to 8.
     */
    private static final VoxelShape WEST_HALF = Block.m_49796_(0.0D, 0.0D, 0.0D, 8.0D, 16.0D, 16.0D);
    private static final VoxelShape EAST_HALF = Block.m_49796_(8.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape NORTH_HALF = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 8.0D);
    private static final VoxelShape SOUTH_HALF = Block.m_49796_(0.0D, 0.0D, 8.0D, 16.0D, 16.0D, 16.0D);

    public DirectionalVerticalSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state before any placement logic runs: facing NORTH, LEFT half, not waterlogged.
        this.m_49959_(this.m_49966_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(TYPE, VerticalSlabType.LEFT)
                .m_61124_(WATERLOGGED, Boolean.valueOf(false)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers every property the class reads through m_61143_ or writes through m_61124_.
        builder.m_61104_(FACING, TYPE, WATERLOGGED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos position = context.m_8083_();
        BlockState existingState = context.m_43725_().m_8055_(position);
        // If this block already occupies the target position, the existing state keeps its facing,
        // becomes DOUBLE and has WATERLOGGED forced false, which matches the fluid methods below
        // that refuse fluid for DOUBLE.
        if (existingState.m_60713_(this)) {
            return existingState.m_61124_(TYPE, VerticalSlabType.DOUBLE).m_61124_(WATERLOGGED, Boolean.valueOf(false));
        }

        // A fresh slab takes the m_122424_ of the context's m_8125_() direction as FACING, and is
        // waterlogged only when the fluid already at the position is Fluids.f_76193_.
        Direction facing = context.m_8125_().m_122424_();
        FluidState fluidState = context.m_43725_().m_6425_(position);
        return this.m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(TYPE, halfForNewPlacement(context, facing))
                .m_61124_(WATERLOGGED, Boolean.valueOf(fluidState.m_76152_() == Fluids.f_76193_));
    }

    private static VerticalSlabType halfForNewPlacement(BlockPlaceContext context, Direction facing) {
        Direction horizontalSide = facing.m_122427_();
        Direction clickedFace = context.m_43719_();
        // Only a face on horizontalSide's axis that also passes the m_122479_ check decides
        // directly; any other clicked face falls back to halfFromHitPosition.
        if (clickedFace.m_122434_().m_122479_() && clickedFace.m_122434_() == horizontalSide.m_122434_()) {
            Direction touchingHalf = clickedFace.m_122424_();
            return touchingHalf == horizontalSide ? VerticalSlabType.RIGHT : VerticalSlabType.LEFT;
        }
        return halfFromHitPosition(context, facing);
    }

    /**
     * Same axis test as halfForNewPlacement, but clickedFace itself is compared with
     * horizontalSide rather than its m_122424_ direction.
     */
    private static VerticalSlabType halfForReplacement(BlockPlaceContext context, Direction facing) {
        Direction horizontalSide = facing.m_122427_();
        Direction clickedFace = context.m_43719_();
        if (clickedFace.m_122434_().m_122479_() && clickedFace.m_122434_() == horizontalSide.m_122434_()) {
            return clickedFace == horizontalSide ? VerticalSlabType.RIGHT : VerticalSlabType.LEFT;
        }
        return halfFromHitPosition(context, facing);
    }

    // Projects the click offset from the block centre onto the facing's clockwise axis
    private static VerticalSlabType halfFromHitPosition(BlockPlaceContext context, Direction facing) {
        Direction horizontalSide = facing.m_122427_();
        BlockPos position = context.m_8083_();
        Vec3 clickPosition = context.m_43720_();
        // Subtracting the block corner and 0.5 measures the click from the block centre, e.g.
        // position x 10 and click x 10.75 give localX 0.25.
        double localX = clickPosition.f_82479_ - (double) position.m_123341_() - 0.5D;
        double localZ = clickPosition.f_82481_ - (double) position.m_123343_() - 0.5D;
        // Weights the two offsets by the two components horizontalSide reports: if those are 1 and
        // 0, localX 0.25 gives sideOffset 0.25 and RIGHT, while -0.25 gives LEFT; an exactly
        // centred click, 0.0, counts as RIGHT.
        double sideOffset = localX * (double) horizontalSide.m_122429_() + localZ * (double) horizontalSide.m_122431_();
        return sideOffset >= 0.0D ? VerticalSlabType.RIGHT : VerticalSlabType.LEFT;
    }

    @Override
    public boolean m_6864_(BlockState state, @NotNull BlockPlaceContext context) {
        ItemStack stack = context.m_43722_();
        // Replacement is refused for a slab that is already DOUBLE, or when the held stack's item
        // is not this block's own item from m_5456_.
        if (state.m_61143_(TYPE) == VerticalSlabType.DOUBLE || stack.m_41720_() != this.m_5456_()) {
            return false;
        }
        // Returns true only when the click maps to the half other than the one already present;
        // clicking toward the occupied half returns false.
        return halfForReplacement(context, state.m_61143_(FACING)) != state.m_61143_(TYPE);
    }

    @Override
    public @NotNull VoxelShape m_5940_(BlockState state, @NotNull BlockGetter level, @NotNull BlockPos position, @NotNull CollisionContext context) {
        VerticalSlabType type = state.m_61143_(TYPE);
        // A DOUBLE slab is the full cube from Shapes.m_83144_(), so no half box applies.
        if (type == VerticalSlabType.DOUBLE) {
            return Shapes.m_83144_();
        }

        // RIGHT fills toward FACING.m_122427_() and LEFT toward FACING.m_122428_(); that absolute
        // side selects one of the four half boxes, and any other direction falls to the full-cube
        // default.
        Direction maskedSide = type == VerticalSlabType.RIGHT ? state.m_61143_(FACING).m_122427_() : state.m_61143_(FACING).m_122428_();
        return switch (maskedSide) {
            case WEST -> WEST_HALF;
            case EAST -> EAST_HALF;
            case NORTH -> NORTH_HALF;
            case SOUTH -> SOUTH_HALF;
            default -> Shapes.m_83144_();
        };
    }

    @Override
    public boolean m_7923_(BlockState state) {
        // True for either single half, false for DOUBLE.
        return state.m_61143_(TYPE) != VerticalSlabType.DOUBLE;
    }

    @Override
    public @NotNull FluidState m_5888_(BlockState state) {
        // A waterlogged state reports Fluids.f_76193_ through m_76068_(false); otherwise the
        // parent's fluid state is returned.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public boolean m_6044_(@NotNull BlockGetter level, @NotNull BlockPos position, BlockState state, @NotNull Fluid fluid) {
        // A DOUBLE slab takes no fluid; single halves defer to the SimpleWaterloggedBlock default.
        return state.m_61143_(TYPE) != VerticalSlabType.DOUBLE && SimpleWaterloggedBlock.super.m_6044_(level, position, state, fluid);
    }

    @Override
    public boolean m_7361_(@NotNull LevelAccessor level, @NotNull BlockPos position, BlockState state, @NotNull FluidState fluidState) {
        // Same DOUBLE guard on the fluid-placing side, so the full block cannot be filled.
        return state.m_61143_(TYPE) != VerticalSlabType.DOUBLE && SimpleWaterloggedBlock.super.m_7361_(level, position, state, fluidState);
    }

    @Override
    public @NotNull BlockState m_7417_(BlockState state, @NotNull Direction direction, @NotNull BlockState neighborState, @NotNull LevelAccessor level, @NotNull BlockPos position, @NotNull BlockPos neighborPosition) {
        // While waterlogged, a neighbour update schedules a fluid tick at this position, delayed
        // by the fluid's own m_6718_ value, before the parent's result is returned.
        if (state.m_61143_(WATERLOGGED)) {
            level.m_186469_(position, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighborState, level, position, neighborPosition);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING is rotated; TYPE needs no change because LEFT and RIGHT are measured from
        // FACING and turn with it.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        Direction facing = state.m_61143_(FACING);
        // The relative half is first turned into an absolute side, because mirroring can change
        // which of m_122427_ or m_122428_ that side matches after the facing is mirrored.
        Direction halfDirection = state.m_61143_(TYPE) == VerticalSlabType.RIGHT
                ? facing.m_122427_()
                : facing.m_122428_();
        Direction mirroredFacing = mirror.m_54848_(facing);
        Direction mirroredHalfDirection = mirror.m_54848_(halfDirection);
        // DOUBLE stays DOUBLE; otherwise the type becomes RIGHT when the mirrored side equals
        // mirroredFacing.m_122427_(), else LEFT, so the filled half follows its mirrored side.
        VerticalSlabType mirroredType = state.m_61143_(TYPE) == VerticalSlabType.DOUBLE
                ? VerticalSlabType.DOUBLE
                : mirroredHalfDirection == mirroredFacing.m_122427_()
                ? VerticalSlabType.RIGHT
                : VerticalSlabType.LEFT;
        return state.m_61124_(FACING, mirroredFacing).m_61124_(TYPE, mirroredType);
    }
}

/*
 * Defines the placed charge as a thin plate stuck to one face of its support block. FACING points
 * away from the support: placement takes the clicked face, rotate and mirror turn it, and the
 * outline and collision shape are chosen from it. The block survives only while its support, the
 * neighbour opposite FACING, is neither air nor another charge. When that neighbour changes so the
 * block can no longer stand, it turns into air. Each placed block gets a C4BlockEntity.
 */
package com.weldaTo.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class C4Block extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    /**
     * Shapes are in 1/16-block units: each plate is 14 by 8 pixels and 3 deep, lying against the
     * side opposite its facing; for UP it spans y 0 to 3 on the floor of the block.
     */
    private static final VoxelShape SHAPE_UP = Block.m_49796_(1.0D, 0.0D, 4.0D, 15.0D, 3.0D, 12.0D);
    private static final VoxelShape SHAPE_DOWN = Block.m_49796_(1.0D, 13.0D, 4.0D, 15.0D, 16.0D, 12.0D);
    private static final VoxelShape SHAPE_NORTH = Block.m_49796_(1.0D, 4.0D, 13.0D, 15.0D, 12.0D, 16.0D);
    private static final VoxelShape SHAPE_SOUTH = Block.m_49796_(1.0D, 4.0D, 0.0D, 15.0D, 12.0D, 3.0D);
    private static final VoxelShape SHAPE_EAST = Block.m_49796_(0.0D, 4.0D, 1.0D, 3.0D, 12.0D, 15.0D);
    private static final VoxelShape SHAPE_WEST = Block.m_49796_(13.0D, 4.0D, 1.0D, 16.0D, 12.0D, 15.0D);

    public C4Block() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283784_)
                .m_60913_(0.8F, 6.0F)
                .m_60918_(SoundType.f_56750_)
                .m_60955_());
        // Defaults to UP, which rests on top of the block below.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_43719_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is done by turning the mirror into a rotation and applying it to the current
        // facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same plate shape as the outline.
        return m_5940_(state, level, pos, context);
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape keeps the thin plate from hiding the faces of neighbouring
        // blocks.
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(FACING);
        // The support lies opposite the facing; for example, a NORTH-facing charge needs the block
        // to its south.
        BlockPos supportPos = pos.m_121945_(facing.m_122424_());
        BlockState support = level.m_8055_(supportPos);
        C4Block c4 = C4Content.c4Block();
        // While the block reference is still null, before registration, the charge-on-charge check
        // is skipped.
        return !support.m_60795_() && (c4 == null || !support.m_60713_(c4));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        // Only a change on the support side is examined; if the block can no longer survive it
        // becomes air, and other changes fall through to the default handling.
        if (direction == state.m_61143_(FACING).m_122424_() && !state.m_60710_(level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new C4BlockEntity(pos, state);
    }

    private static VoxelShape shapeFor(Direction facing) {
        return switch (facing) {
            case DOWN -> SHAPE_DOWN;
            case UP -> SHAPE_UP;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
        };
    }
}

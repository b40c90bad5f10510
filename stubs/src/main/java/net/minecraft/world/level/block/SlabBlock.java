// Stand-in for Minecraft: only what this mod calls, kept plain.
// A half block: bottom or top by where it is clicked, made double when a second slab is put into it; may hold water.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block implements SimpleWaterloggedBlock {
    public static final EnumProperty<SlabType> f_56353_ = BlockStateProperties.f_61397_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    private static final VoxelShape BOTTOM = Block.m_49796_(0, 0, 0, 16, 8, 16), TOP = Block.m_49796_(0, 8, 0, 16, 16, 16);

    public SlabBlock(Properties p) {
        super(p);
        m_49959_(m_49966_().m_61124_(f_56353_, SlabType.BOTTOM).m_61124_(WATERLOGGED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56353_, WATERLOGGED); }

    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return switch (state.m_61143_(f_56353_)) { case TOP -> TOP; case BOTTOM -> BOTTOM; default -> super.m_5940_(state, level, pos, ctx); };
    }

    @Override public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        BlockState there = ctx.m_43725_().m_8055_(pos);
        if (there.m_60713_(this)) return there.m_61124_(f_56353_, SlabType.DOUBLE).m_61124_(WATERLOGGED, false);
        BlockState s = m_49966_().m_61124_(f_56353_, SlabType.BOTTOM).m_61124_(WATERLOGGED, ctx.m_43725_().m_6425_(pos).m_76152_() == Fluids.f_76193_);
        Direction face = ctx.m_43719_();
        boolean top = face == Direction.DOWN || face != Direction.UP && ctx.m_43720_().f_82480_ - pos.m_123342_() > 0.5;
        return top ? s.m_61124_(f_56353_, SlabType.TOP) : s;
    }

    /** A slab of this block in hand fills the empty half of a single slab when aimed at it. */
    @Override public boolean m_6864_(BlockState state, BlockPlaceContext ctx) {
        SlabType type = state.m_61143_(f_56353_);
        if (type == SlabType.DOUBLE || ctx.m_43722_().m_41720_() != m_5456_()) return false;
        // Here the face test runs even when the slab was not itself the clicked block. Minecraft
        // skips the test in that case and lets the slab be filled from any side.
        boolean upperHalf = ctx.m_43720_().f_82480_ - ctx.m_8083_().m_123342_() > 0.5;
        Direction face = ctx.m_43719_();
        return type == SlabType.BOTTOM ? face == Direction.UP || upperHalf && face.m_122434_().m_122479_()
                : face == Direction.DOWN || !upperHalf && face.m_122434_().m_122479_();
    }

    @Override public FluidState m_5888_(BlockState state) { return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state); }
    @Override public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, net.minecraft.world.level.material.Fluid fluid) {
        return state.m_61143_(f_56353_) != SlabType.DOUBLE && SimpleWaterloggedBlock.super.m_6044_(level, pos, state, fluid);
    }
    @Override public boolean m_7361_(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        return state.m_61143_(f_56353_) != SlabType.DOUBLE && SimpleWaterloggedBlock.super.m_7361_(level, pos, state, fluid);
    }
}

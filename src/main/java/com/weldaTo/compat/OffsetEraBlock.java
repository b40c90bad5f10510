package com.weldaTo.compat;

import net.mcreator.crustychunks.procedures.ERAProcedureProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Painted offset ERA. ERA_STAGE is the Warium block it stands for (offset_era_1..4); a placed or
 * painted block is stage 4, the stage of Warium's own offset_era_4 that the paint tool takes.
 */
public class OffsetEraBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    public static final IntegerProperty ERA_STAGE = IntegerProperty.m_61631_("era_stage", 1, 4);

    public OffsetEraBlock() {
        super(Properties.m_284310_().m_60913_(3.0f, 10.0f).m_60918_(SoundType.f_56743_));
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(ERA_STAGE, 4));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ERA_STAGE);
    }

    public BlockState m_5573_(BlockPlaceContext ctx) {
        return this.m_49966_().m_61124_(FACING, ctx.m_7820_());
    }

    /** Goes off as Warium's ERA does; the block stays for ERAProcedureProcedure, which the colour mixin keeps coloured. */
    @Override
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        ERAProcedureProcedure.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }
}

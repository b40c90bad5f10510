// Stand-in for Valkyrien Warium: a plain Warium block that faces the way it was placed.
package net.mcreator.valkyrienwarium.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class VwBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public VwBlock() {
        super(Properties.m_284310_().m_60918_(SoundType.f_56743_).m_60913_(3.0F, 6.0F).m_60955_());
        m_49959_(m_49966_().m_61124_(FACING, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); }
    @Override public BlockState m_5573_(BlockPlaceContext ctx) { return m_49966_().m_61124_(FACING, ctx.m_7820_()); }
}

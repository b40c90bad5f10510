// Stand-in for Crusty Chunks (Warium): the ordinance core block, the heart of an assembled missile or bomb, kept plain.
package net.mcreator.crustychunks.block;

import net.mcreator.crustychunks.init.CrustyChunksModBlockEntities;
import net.mcreator.crustychunks.procedures.OrdinanceCorePowerProcedure;
import net.mcreator.crustychunks.procedures.OrdinanceCoreTriggerProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class OrdinanceCoreBlock extends FaceAttachedHorizontalDirectionalBlock implements EntityBlock {
    public OrdinanceCoreBlock() { super(Properties.m_284310_().m_60918_(SoundType.f_56743_).m_60913_(3.0F, 10.0F)); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_53179_, f_54117_); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return CrustyChunksModBlockEntities.typeOf(this).m_155264_(pos, state); }

    /** A redstone signal reaching the core launches the assembly. */
    @Override public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        if (level.m_277086_(pos) > 0) OrdinanceCorePowerProcedure.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
    }

    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        if (!level.f_46443_) level.m_186460_(pos, this, 1);
    }

    /** Every tick the core checks its trigger. */
    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        OrdinanceCoreTriggerProcedure.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
        if (level.m_8055_(pos).m_60734_() == this) level.m_186460_(pos, this, 1);
    }
}

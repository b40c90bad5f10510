// Stand-in for Valkyrien Warium: the advanced warning system, ticking the lock warning procedure.
package net.mcreator.valkyrienwarium.block;

import net.mcreator.valkyrienwarium.block.entity.AdvancedWarningSystemBlockEntity;
import net.mcreator.valkyrienwarium.procedures.LockWarningTickProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AdvancedWarningSystemBlock extends VwEntityBlock {
    public AdvancedWarningSystemBlock() { super((level, pos, state) -> LockWarningTickProcedure.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new AdvancedWarningSystemBlockEntity(blockEntityType, pos, state); }
}

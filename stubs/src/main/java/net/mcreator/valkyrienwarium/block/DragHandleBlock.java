// Stand-in for Valkyrien Warium: the drag handle, whose use runs its procedure.
package net.mcreator.valkyrienwarium.block;

import net.mcreator.valkyrienwarium.procedures.DragHandleOnBlockRightClickedProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class DragHandleBlock extends VwEntityBlock {
    public DragHandleBlock() { super(null); }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        DragHandleOnBlockRightClickedProcedure.execute(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), player);
        return InteractionResult.SUCCESS;
    }
}

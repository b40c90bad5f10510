// Stand-in for Valkyrien Warium: the control seat; using it seats the player on a seat entity linked to
// the control block the seat block is linked to (its ControlX/Y/Z).
package net.mcreator.valkyrienwarium.block;

import net.mcreator.valkyrienwarium.ValkyrienWariumMod;
import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ControlSeatBlock extends VwEntityBlock {
    public ControlSeatBlock() { super(null); }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        SeatEntityEntity seat = new SeatEntityEntity(ValkyrienWariumMod.SEAT_ENTITY, level);
        seat.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        BlockEntity be = level.m_7702_(pos);
        if (be != null) {
            CompoundTag link = be.getPersistentData();
            for (String key : new String[]{"ControlX", "ControlY", "ControlZ"})
                if (link.m_128441_(key)) seat.getPersistentData().m_128347_(key, link.m_128459_(key));
        }
        level.m_7967_(seat);
        player.m_20329_(seat);
        return InteractionResult.CONSUME;
    }
}

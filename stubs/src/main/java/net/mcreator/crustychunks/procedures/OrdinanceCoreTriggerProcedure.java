// Stand-in for Crusty Chunks (Warium): the ordinance core's trigger check, run every tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class OrdinanceCoreTriggerProcedure {
    /** A positive "Trigger" on the core launches it; a core still standing afterwards has "Trigger" set back to 0. */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        if (be == null || be.getPersistentData().m_128459_("Trigger") <= 0) return;
        OrdinanceCorePowerProcedure.execute(world, x, y, z, blockstate);
        BlockEntity after = world.m_7702_(pos);
        if (after != null) after.getPersistentData().m_128347_("Trigger", 0.0);
    }
}

// Stand-in for Valkyrien Warium: the modular radar core's tick, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LargeRadarTickProcedure {
    /** A "Functional" core sweeps for its linked control block out to 2000 blocks per "Size". */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockEntity core = world.m_7702_(BlockPos.m_274561_(x, y, z));
        if (core == null) return;
        CompoundTag data = core.getPersistentData();
        if (!data.m_128471_("Functional") || !data.m_128441_("ControlX")) return;
        RadarscriptProcedure.execute(world, x, y, z, blockstate, data.m_128459_("ControlX"), data.m_128459_("ControlY"),
                data.m_128459_("ControlZ"), 2000.0 * data.m_128459_("Size"));
    }
}

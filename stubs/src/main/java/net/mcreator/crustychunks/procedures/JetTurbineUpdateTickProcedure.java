// Stand-in for Crusty Chunks (Warium): the jet turbine's block tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public class JetTurbineUpdateTickProcedure {
    /** While it has "Fuel", the turbine burns one unit a tick and its "Power" is the base power 51.0 times its "Throttle" (0..1). */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        BlockEntity turbine = world.m_7702_(BlockPos.m_274561_(x, y, z));
        if (turbine == null) return;
        CompoundTag data = turbine.getPersistentData();
        double fuel = data.m_128459_("Fuel");
        if (fuel > 0) {
            data.m_128347_("Fuel", fuel - 1);
            data.m_128347_("Power", 51.0 * Math.max(0, Math.min(1, data.m_128459_("Throttle"))));
        } else {
            data.m_128347_("Power", 0);
        }
    }
}

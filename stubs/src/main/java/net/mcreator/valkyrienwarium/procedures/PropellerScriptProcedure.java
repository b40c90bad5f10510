// Stand-in for Valkyrien Warium: the propeller's tick, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PropellerScriptProcedure {
    /** "Thrust" = maximum thrust of the propeller's "Blades" (2..6) times its shaft "Speed" times the speed coefficient, at most 1. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        BlockEntity propeller = world.m_7702_(BlockPos.m_274561_(x, y, z));
        if (propeller == null) return;
        CompoundTag data = propeller.getPersistentData();
        double coefficient;
        double maxThrust;
        switch (data.m_128451_("Blades")) {
            case 2 -> { coefficient = 0.04; maxThrust = 9000.0; }
            case 3 -> { coefficient = 0.0425; maxThrust = 9250.0; }
            case 4 -> { coefficient = 0.045; maxThrust = 9500.0; }
            case 5 -> { coefficient = 0.0475; maxThrust = 9750.0; }
            case 6 -> { coefficient = 0.05; maxThrust = 10000.0; }
            default -> { return; }
        }
        data.m_128347_("Thrust", maxThrust * Math.min(1, Math.abs(data.m_128459_("Speed")) * coefficient));
    }
}

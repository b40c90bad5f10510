// Stand-in for Valkyrien Warium: the small radar's tick, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class SmallRadarTickProcedure {
    /** A sweep every tick for the control block the radar is linked to. */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        RadarscriptProcedure.execute(world, x, y, z, blockstate);
    }
}

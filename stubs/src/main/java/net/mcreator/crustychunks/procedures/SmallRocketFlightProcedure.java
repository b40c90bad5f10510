// Stand-in for Crusty Chunks (Warium): the small rocket's flight tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SmallRocketFlightProcedure {
    /** Burns its motor for "MaxTime" ticks (default 60), speeding up by 1.05× a tick up to 4.0, then falls. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        Scripts.fly(entity, 60, 1.05, 4.0);
    }
}

// Stand-in for Crusty Chunks (Warium): the Fire Spear rocket's flight tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class FireSpearFlightProcedure {
    /** Burns its motor for "MaxTime" ticks (default 80), speeding up by 1.04× a tick up to 4.0, then falls. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        Scripts.fly(entity, 80, 1.04, 4.0);
    }
}

// Stand-in for Crusty Chunks (Warium): the torpedo's flight tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class TorpedoFlightTickProcedure {
    /** Burns its motor for "MaxTime" ticks (default 300), speeding up by 1.01× a tick up to 1.5, then falls. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        Scripts.fly(entity, 300, 1.01, 1.5);
    }
}

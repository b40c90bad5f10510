// Stand-in for Crusty Chunks (Warium): the large torpedo's flight tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class LargeTorpedoFlightProcedure {
    /** Burns its motor for "MaxTime" ticks (default 400), speeding up by 1.01× a tick up to 1.2, then falls. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        Scripts.fly(entity, 400, 1.01, 1.2);
    }
}

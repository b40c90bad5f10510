// Stand-in for Crusty Chunks (Warium): the Strike Spear missile's flight tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class StrikeSpearFlightProcedure {
    /** Burns its motor for "MaxTime" ticks (default 200), speeding up by 1.03× a tick up to 3.5, then falls. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        Scripts.fly(entity, 200, 1.03, 3.5);
    }
}

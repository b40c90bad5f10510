// Stand-in for Crusty Chunks (Warium): its plain explosion, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.level.LevelAccessor;

public class ExplosionExampleProcedure {
    /** A block-breaking blast of the given power, with its sound. */
    public static void execute(LevelAccessor world, double x, double y, double z, double power) {
        Scripts.explode(world, x, y, z, (float) power, true);
        Scripts.sound(world, x, y, z, power >= 4 ? "explosion" : "smallexplosion", (float) (power * 2), 1.0F);
    }
}

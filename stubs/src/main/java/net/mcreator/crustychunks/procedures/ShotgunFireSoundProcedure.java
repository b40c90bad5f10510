// Stand-in for Crusty Chunks (Warium): the shotgun's firing sound, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.level.LevelAccessor;

public class ShotgunFireSoundProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z) {
        Scripts.sound(world, x, y, z, "largeshot", 4.0F, 1.2F);
        Scripts.sound(world, x, y, z, "distantshotmedium", 12.0F, 1.2F);
    }
}

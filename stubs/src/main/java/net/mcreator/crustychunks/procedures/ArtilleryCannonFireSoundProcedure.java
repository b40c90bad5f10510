// Stand-in for Crusty Chunks (Warium): the artillery cannon's firing sound, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.level.LevelAccessor;

public class ArtilleryCannonFireSoundProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z) {
        Scripts.sound(world, x, y, z, "largeshot", 10.0F, 0.8F);
        Scripts.sound(world, x, y, z, "farblast", 40.0F, 1.0F);
    }
}

// Stand-in for Crusty Chunks (Warium): the mortar's firing sound, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.level.LevelAccessor;

public class MortarFireSoundProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z) {
        Scripts.sound(world, x, y, z, "bloop", 4.0F, 0.8F);
        Scripts.sound(world, x, y, z, "explosionsmallfar", 20.0F, 1.0F);
    }
}

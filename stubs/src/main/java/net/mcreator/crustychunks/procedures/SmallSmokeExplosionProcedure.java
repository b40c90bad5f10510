// Stand-in for Crusty Chunks (Warium): a small burst of smoke, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

public class SmallSmokeExplosionProcedure {
    /** 40 smoke particles in a 3-block cloud, with a soft pop. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        if (world instanceof ServerLevel level) level.m_8767_(CrustyChunksModParticleTypes.CAMP_SMOKE.get(), x, y, z, 40, 1.5, 1.5, 1.5, 0.02);
        Scripts.sound(world, x, y, z, "smallexplosion", 2.0F, 1.4F);
    }
}

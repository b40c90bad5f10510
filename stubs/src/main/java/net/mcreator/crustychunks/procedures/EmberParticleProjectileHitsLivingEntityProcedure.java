// Stand-in for Crusty Chunks (Warium): a flamethrower ember hitting something, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class EmberParticleProjectileHitsLivingEntityProcedure {
    /** The target catches fire for 5 seconds. */
    public static void execute(LevelAccessor world, Entity entity, Entity sourceentity) {
        if (entity == null || world.m_5776_()) return;
        entity.m_20254_(5);
    }
}

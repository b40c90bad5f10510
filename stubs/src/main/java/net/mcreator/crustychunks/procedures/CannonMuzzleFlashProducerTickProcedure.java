// Stand-in for Crusty Chunks (Warium): the muzzle flash producer's tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class CannonMuzzleFlashProducerTickProcedure {
    /** For 3 ticks it puffs smoke ahead along its motion, then it is gone. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        double time = entity.getPersistentData().m_128459_("Time") + 1;
        entity.getPersistentData().m_128347_("Time", time);
        Vec3 v = entity.m_20184_();
        for (int i = 0; i < 5; i++)
            world.m_7106_(CrustyChunksModParticleTypes.PUFF.get(), x, y, z, v.f_82479_ * 0.2 * i, v.f_82480_ * 0.2 * i, v.f_82481_ * 0.2 * i);
        if (time >= 3) entity.m_146870_();
    }
}

// Stand-in for Crusty Chunks (Warium): blast damage around a point, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class DamagesProcedure {
    /** Living things within 3 blocks take up to 6 damage, less the farther they are. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        if (!(world instanceof Level level) || level.f_46443_) return;
        for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(x - 3, y - 3, z - 3, x + 3, y + 3, z + 3))) {
            double d = Math.sqrt(e.m_20275_(x, y, z));
            if (d <= 3) e.m_6469_(level.m_269111_().m_269264_(), (float) (6 * (1 - d / 3)));
        }
    }
}

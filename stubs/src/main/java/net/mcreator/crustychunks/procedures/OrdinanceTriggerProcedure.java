// Stand-in for Crusty Chunks (Warium): an ordnance's proximity fuse, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class OrdinanceTriggerProcedure {
    /** True when a living thing other than the shooter is within 4 blocks of the entity. */
    public static boolean execute(LevelAccessor world, Entity entity) {
        if (entity == null || !(world instanceof Level level)) return false;
        Entity owner = entity instanceof Projectile p ? p.m_19749_() : null;
        return !level.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(4.0), e -> e != owner && e.m_6084_() && !e.m_5833_()).isEmpty();
    }
}

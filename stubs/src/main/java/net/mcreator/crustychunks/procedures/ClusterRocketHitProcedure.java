// Stand-in for Crusty Chunks (Warium): what a cluster rocket or bomb does when it hits or is triggered, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.SmallBombProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class ClusterRocketHitProcedure {
    /** Scatters 8 small bombs in a ring around the entity, thrown up and out, and removes it. */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) return;
        if (world instanceof Level level && !level.f_46443_) {
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * 2 * i / 8;
                SmallBombProjectileEntity bomb = new SmallBombProjectileEntity(CrustyChunksModEntities.SMALL_BOMB_PROJECTILE.get(), level);
                bomb.m_6034_(entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_());
                bomb.m_20334_(Math.cos(a) * 0.4, 0.4, Math.sin(a) * 0.4);
                level.m_7967_(bomb);
            }
            Scripts.sound(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), "smallexplosion", 4.0F, 1.0F);
        }
        entity.m_146870_();
    }
}

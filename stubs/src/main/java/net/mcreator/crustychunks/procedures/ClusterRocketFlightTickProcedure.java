// Stand-in for Crusty Chunks (Warium): the cluster rocket's flight tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.SmallBombProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class ClusterRocketFlightTickProcedure {
    /** Flies on its motor; after 30 ticks it opens and lets out 8 small bombs spread around its heading, then is gone. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        Scripts.fly(entity, 30, 1.03, 3.0);
        if (entity.getPersistentData().m_128459_("Time") < 30 || !(world instanceof ServerLevel level)) return;
        Vec3 v = entity.m_20184_();
        for (int i = 0; i < 8; i++) {
            double a = Math.PI * 2 * i / 8;
            SmallBombProjectileEntity bomb = new SmallBombProjectileEntity(CrustyChunksModEntities.SMALL_BOMB_PROJECTILE.get(), level);
            bomb.m_6034_(x, y, z);
            bomb.m_20256_(v.m_82520_(Math.cos(a) * 0.3, 0, Math.sin(a) * 0.3));
            level.m_7967_(bomb);
        }
        entity.m_146870_();
    }
}

// Stand-in for Crusty Chunks (Warium): the incendiary grenade, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.BurnBlockProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Sets everything around it on fire when its fuse runs out. */
public class IncendiaryGrenadeProjectileEntity extends FusedGrenadeEntity {
    public IncendiaryGrenadeProjectileEntity(EntityType<? extends IncendiaryGrenadeProjectileEntity> type, Level level) { super(type, level); }

    @Override void burst() {
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) BurnBlockProcedure.execute(m_9236_(), m_20185_() + dx, m_20186_(), m_20189_() + dz);
    }
}

// Stand-in for Crusty Chunks (Warium): the smoke grenade, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.SmallSmokeExplosionProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Lets out a smoke cloud when its fuse runs out. */
public class SmokeGrenadeProjectileEntity extends FusedGrenadeEntity {
    public SmokeGrenadeProjectileEntity(EntityType<? extends SmokeGrenadeProjectileEntity> type, Level level) { super(type, level); }

    @Override void burst() { SmallSmokeExplosionProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_()); }
}

// Stand-in for Crusty Chunks (Warium): the hand grenade, kept plain.
package net.mcreator.crustychunks.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Explodes when its fuse runs out. */
public class GrenadeProjectileEntity extends FusedGrenadeEntity {
    public GrenadeProjectileEntity(EntityType<? extends GrenadeProjectileEntity> type, Level level) { super(type, level); }

    @Override void burst() { m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 2.5F, Level.ExplosionInteraction.TNT); }
}

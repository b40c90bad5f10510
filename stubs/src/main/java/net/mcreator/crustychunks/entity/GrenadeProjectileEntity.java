// Stand-in for Crusty Chunks (Warium): the hand grenade, kept plain.
package net.mcreator.crustychunks.entity;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A timed grenade: it bounces about (as an arrow) and explodes when its "Time" reaches FUSE ticks. */
public class GrenadeProjectileEntity extends AbstractArrow {
    public static final int FUSE = 60;

    public GrenadeProjectileEntity(EntityType<? extends GrenadeProjectileEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) return;
        double time = getPersistentData().m_128459_("Time") + 1;
        getPersistentData().m_128347_("Time", time);
        if (time < FUSE) return;
        m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 2.5F, Level.ExplosionInteraction.TNT);
        m_146870_();
    }
}

// Stand-in for Crusty Chunks (Warium): the smoke grenade, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.SmallSmokeExplosionProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A timed grenade: it bounces about (as an arrow) and lets out a smoke cloud when its "Time" reaches FUSE ticks. */
public class SmokeGrenadeProjectileEntity extends AbstractArrow {
    public static final int FUSE = 60;

    public SmokeGrenadeProjectileEntity(EntityType<? extends SmokeGrenadeProjectileEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) return;
        double time = getPersistentData().m_128459_("Time") + 1;
        getPersistentData().m_128347_("Time", time);
        if (time < FUSE) return;
        SmallSmokeExplosionProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_());
        m_146870_();
    }
}

// Stand-in for Crusty Chunks (Warium): the incendiary grenade, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.BurnBlockProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A timed grenade: it bounces about (as an arrow) and sets everything around it on fire when its "Time" reaches FUSE ticks. */
public class IncendiaryGrenadeProjectileEntity extends AbstractArrow {
    public static final int FUSE = 60;

    public IncendiaryGrenadeProjectileEntity(EntityType<? extends IncendiaryGrenadeProjectileEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) return;
        double time = getPersistentData().m_128459_("Time") + 1;
        getPersistentData().m_128347_("Time", time);
        if (time < FUSE) return;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) BurnBlockProcedure.execute(m_9236_(), m_20185_() + dx, m_20186_(), m_20189_() + dz);
        m_146870_();
    }
}

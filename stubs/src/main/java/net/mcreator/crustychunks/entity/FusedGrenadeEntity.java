// Stand-in for Crusty Chunks (Warium): what its three thrown grenades share, kept plain.
package net.mcreator.crustychunks.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A timed grenade: it bounces about (as an arrow) and goes off when its "Time" reaches FUSE ticks. */
abstract class FusedGrenadeEntity extends AbstractArrow {
    static final int FUSE = 60;

    FusedGrenadeEntity(EntityType<? extends FusedGrenadeEntity> type, Level level) { super(type, level); }

    /** What the grenade does when its fuse runs out, before it is removed. */
    abstract void burst();

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) return;
        double time = getPersistentData().m_128459_("Time") + 1;
        getPersistentData().m_128347_("Time", time);
        if (time < FUSE) return;
        burst();
        m_146870_();
    }
}

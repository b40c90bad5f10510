// Stand-in for Crusty Chunks (Warium): the invisible entity that makes a cannon's muzzle flash, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.CannonMuzzleFlashProducerTickProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class CannonMuzzleFlashProducerEntity extends AbstractArrow {
    public CannonMuzzleFlashProducerEntity(EntityType<? extends CannonMuzzleFlashProducerEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        CannonMuzzleFlashProducerTickProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
    }
}

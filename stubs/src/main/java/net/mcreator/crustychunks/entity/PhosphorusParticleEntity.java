// Stand-in for Crusty Chunks (Warium): a burning white phosphorus particle, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.BurnBlockProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** Sets what it hits on fire, then burns out. */
public class PhosphorusParticleEntity extends AbstractArrow {
    public PhosphorusParticleEntity(EntityType<? extends PhosphorusParticleEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override protected void m_5790_(EntityHitResult hit) {
        hit.m_82443_().m_20254_(5);
        m_146870_();
    }

    @Override protected void m_8060_(BlockHitResult hit) {
        BlockPos in = hit.m_82425_().m_121945_(hit.m_82434_());
        if (!m_9236_().f_46443_) BurnBlockProcedure.execute(m_9236_(), in.m_123341_(), in.m_123342_(), in.m_123343_());
        m_146870_();
    }
}

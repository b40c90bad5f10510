// Stand-in for Crusty Chunks (Warium): a flamethrower ember, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.BurnBlockProcedure;
import net.mcreator.crustychunks.procedures.EmberParticleProjectileHitsLivingEntityProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** Burns what it touches and goes out after 30 ticks. */
public class FlameThrowerEmberEntity extends AbstractArrow {
    public FlameThrowerEmberEntity(EntityType<? extends FlameThrowerEmberEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > 30) m_146870_();
    }

    @Override protected void m_5790_(EntityHitResult hit) {
        EmberParticleProjectileHitsLivingEntityProcedure.execute(m_9236_(), hit.m_82443_(), this);
        m_146870_();
    }

    @Override protected void m_8060_(BlockHitResult hit) {
        BlockPos in = hit.m_82425_().m_121945_(hit.m_82434_());
        if (!m_9236_().f_46443_) BurnBlockProcedure.execute(m_9236_(), in.m_123341_(), in.m_123342_(), in.m_123343_());
        m_146870_();
    }
}

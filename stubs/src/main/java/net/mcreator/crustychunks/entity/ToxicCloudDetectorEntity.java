// Stand-in for Crusty Chunks (Warium): a drifting piece of toxic gas cloud, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Slows to a drift; for 200 ticks it hurts living things within 2 blocks once a second, then it is gone. */
public class ToxicCloudDetectorEntity extends AbstractArrow {
    public ToxicCloudDetectorEntity(EntityType<? extends ToxicCloudDetectorEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        m_20256_(m_20184_().m_82490_(0.8));
        if (!(m_9236_() instanceof ServerLevel level)) return;
        if (f_19797_ % 20 == 0) {
            level.m_8767_(CrustyChunksModParticleTypes.GAS_CLOUD.get(), m_20185_(), m_20186_(), m_20189_(), 3, 1.0, 1.0, 1.0, 0.01);
            for (LivingEntity e : level.m_45976_(LivingEntity.class, m_20191_().m_82400_(2.0))) e.m_6469_(level.m_269111_().m_269264_(), 1.0F);
        }
        if (f_19797_ > 200) m_146870_();
    }
}

// Stand-in for Crusty Chunks (Warium): the huge high-explosive bullet, kept plain.
package net.mcreator.crustychunks.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Bursts with a small explosion where it hits. */
public class HugeHEBulletFireEntity extends AbstractArrow {
    public HugeHEBulletFireEntity(EntityType<? extends HugeHEBulletFireEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override protected void m_5790_(EntityHitResult hit) { burst(hit.m_82450_()); }
    @Override protected void m_8060_(BlockHitResult hit) { burst(hit.m_82450_()); }

    private void burst(Vec3 at) {
        if (!m_9236_().f_46443_) m_9236_().m_254849_(this, at.f_82479_, at.f_82480_, at.f_82481_, 1.5F, Level.ExplosionInteraction.NONE);
        m_146870_();
    }
}

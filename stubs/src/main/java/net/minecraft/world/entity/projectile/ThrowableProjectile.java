// Stand-in for Minecraft: only what this mod calls, kept plain.
// Each tick: the path to the next position is checked for blocks and entities, the first hit is handled,
// then the projectile moves, slows by drag and falls by its gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) { this(type, level); m_6034_(x, y, z); }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    protected float m_7139_() { return 0.03F; }

    @Override public void m_8119_() {
        super.m_8119_();
        Entity owner = m_19749_();
        if (!leftOwner && (owner == null || !owner.m_20191_().m_82400_(1.0).m_82381_(m_20191_()))) leftOwner = true;
        Vec3 from = m_20182_(), motion = m_20184_(), to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = ProjectileUtil.m_37304_(m_9236_(), this, from, to, m_20191_().m_82369_(motion).m_82400_(1.0), this::m_5603_);
        if (entityHit != null) hit = entityHit;
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_20256_(motion.m_82490_(0.99));
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -m_7139_(), 0));
    }
}

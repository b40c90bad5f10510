// Stand-in for Crusty Chunks (Warium): the Strike Spear missile in flight, kept plain.
package net.mcreator.crustychunks.entity;

import com.wariumapi.event.ProjectileImpactEvent;
import net.mcreator.crustychunks.procedures.RocketHitProcedure;
import net.mcreator.crustychunks.procedures.StrikeSpearFlightProcedure;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Each server tick runs the Strike Spear flight script; a hit is reported to the Warium API, then runs the rocket hit script unless a listener took it over. */
public class StrikeSpearProjectileEntity extends AbstractArrow {
    public StrikeSpearProjectileEntity(EntityType<? extends StrikeSpearProjectileEntity> type, Level level) { super(type, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) return;
        StrikeSpearFlightProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
    }

    @Override protected void m_5790_(EntityHitResult hit) { hit(hit.m_82450_()); }
    @Override protected void m_8060_(BlockHitResult hit) { hit(hit.m_82450_()); }

    private void hit(Vec3 at) {
        // The Warium API reports the impact first; a listener may take over the explosion.
        if (!m_9236_().f_46443_ && ProjectileImpactEvent.standInPost(this, at).getImpactResult().isExplosionTriggered())
            RocketHitProcedure.execute(m_9236_(), at.f_82479_, at.f_82480_, at.f_82481_, this);
    }
}

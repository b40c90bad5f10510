// Stand-in for Crusty Chunks (Warium): a rocket or missile in flight, kept plain.
package net.mcreator.crustychunks.entity;

import net.mcreator.crustychunks.procedures.ClusterRocketFlightTickProcedure;
import net.mcreator.crustychunks.procedures.IRMissileFlightTickProcedure;
import net.mcreator.crustychunks.procedures.LargeRadarMissileFlightProcedure;
import net.mcreator.crustychunks.procedures.RadarSpearFlightProcedure;
import com.wariumapi.event.ProjectileImpactEvent;
import net.mcreator.crustychunks.procedures.RocketHitProcedure;
import net.mcreator.crustychunks.procedures.SeekerSpearFlightProcedure;
import net.mcreator.crustychunks.procedures.SmallRocketFlightProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Each server tick runs the flight script of its type (the missiles share this class); a hit is reported to the Warium API, then runs the rocket hit script unless a listener took it over. */
public class RocketEntity extends AbstractArrow {
    public RocketEntity(EntityType<? extends RocketEntity> type, Level level) { super(type, level); }

    public RocketEntity(EntityType<? extends RocketEntity> type, double x, double y, double z, Level level) { super(type, x, y, z, level); }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(m_6095_());
        String kind = id == null ? "rocket" : id.m_135815_();
        switch (kind) {
            case "cluster_rocket" -> ClusterRocketFlightTickProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
            case "ir_missile" -> IRMissileFlightTickProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
            case "radar_spear_missile_projectile" -> RadarSpearFlightProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
            case "seeker_spear_missile_projectile" -> SeekerSpearFlightProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
            case "large_radar_missile_projectile" -> LargeRadarMissileFlightProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
            default -> SmallRocketFlightProcedure.execute(m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
        }
    }

    @Override protected void m_5790_(EntityHitResult hit) { hit(hit.m_82450_()); }
    @Override protected void m_8060_(BlockHitResult hit) { hit(hit.m_82450_()); }

    private void hit(Vec3 at) {
        // The Warium API reports the impact first; a listener may take over the explosion.
        if (!m_9236_().f_46443_ && ProjectileImpactEvent.standInPost(this, at).getImpactResult().isExplosionTriggered())
            RocketHitProcedure.execute(m_9236_(), at.f_82479_, at.f_82480_, at.f_82481_, this);
    }
}

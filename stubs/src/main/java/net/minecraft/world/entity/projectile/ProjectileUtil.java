// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** What the entity would hit moving by its motion this tick: the nearest entity passing the filter, else the block on the way (or a miss). */
    public static net.minecraft.world.phys.HitResult m_278158_(Entity e, Predicate<Entity> filter) {
        Level level = e.m_9236_();
        Vec3 from = e.m_20182_(), motion = e.m_20184_(), to = from.m_82549_(motion);
        net.minecraft.world.phys.HitResult hit = level.m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, e));
        if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = m_37304_(level, e, from, to, e.m_20191_().m_82369_(motion).m_82400_(1.0), filter);
        return entityHit != null ? entityHit : hit;
    }

    /** The nearest entity in the box whose grown bounding box the segment from a to b crosses. */
    public static EntityHitResult m_37304_(Level level, Entity self, Vec3 a, Vec3 b, AABB box, Predicate<Entity> filter) {
        EntityHitResult best = null; double bestD = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(self, box, filter)) {
            var hit = e.m_20191_().m_82400_(0.3).m_82371_(a, b);
            if (hit.isPresent() && a.m_82557_(hit.get()) < bestD) { bestD = a.m_82557_(hit.get()); best = new EntityHitResult(e, hit.get()); }
        }
        return best;
    }
}

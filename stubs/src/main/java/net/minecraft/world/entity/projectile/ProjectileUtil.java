// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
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

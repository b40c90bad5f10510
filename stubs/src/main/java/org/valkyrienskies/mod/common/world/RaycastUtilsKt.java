// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.mod.common.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.VSGameUtilsKt.StandInShip;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

public final class RaycastUtilsKt {
    private RaycastUtilsKt() { }

    /**
     * The nearest block hit along the context's ray, in the world (shipyard blocks left out) or on any
     * ship but skipShipId, traced in that ship's space. A ship hit keeps its shipyard block position;
     * its location is carried back to the world only when transformHitPos is set.
     */
    public static BlockHitResult clipIncludeShips(Level level, ClipContext ctx, boolean transformHitPos, Long skipShipId) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        BlockHitResult best = march(level, ctx, from, to, null);
        double bestDist = best == null ? Double.MAX_VALUE : best.m_82450_().m_82554_(from);
        for (Ship s : VSGameUtilsKt.getShipObjectWorld(level).getLoadedShips()) {
            if (skipShipId != null && s.getId() == skipShipId) continue;
            StandInShip ship = (StandInShip) s;
            Vec3 a = VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformPosition(VectorConversionsMCKt.toJOML(from)));
            Vec3 b = VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformPosition(VectorConversionsMCKt.toJOML(to)));
            BlockHitResult hit = march(level, ctx, a, b, ship.standInShipyard());
            if (hit == null || hit.m_82450_().m_82554_(a) >= bestDist) continue;
            bestDist = hit.m_82450_().m_82554_(a);
            best = !transformHitPos ? hit : new BlockHitResult(VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(hit.m_82450_()))),
                    hit.m_82434_(), hit.m_82425_(), hit.m_82436_());
        }
        if (best != null) return best;
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }

    /** First block shape met from a to b: only blocks inside box when box is given, else only blocks outside every shipyard. */
    private static BlockHitResult march(Level level, ClipContext ctx, Vec3 a, Vec3 b, AABB box) {
        int steps = Math.max(1, (int) Math.ceil(a.m_82554_(b) / 0.25));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos p = BlockPos.m_274446_(a.m_165921_(b, (double) i / steps));
            if (p.equals(last)) continue;
            last = p;
            Vec3 c = Vec3.m_82512_(p);
            if (box != null ? !box.m_82390_(c) : VSGameUtilsKt.isBlockInShipyard(level, p)) continue;
            BlockState s = level.m_8055_(p);
            if (s.m_60795_()) continue;
            BlockHitResult hit = ctx.m_45694_(s, level, p).m_83220_(a, b, p);
            if (hit != null) return hit;
        }
        return null;
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain. A shape is a list of boxes in block-local units.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }
    /** The same shape (its boxes are kept as they are). */
    public VoxelShape m_83296_() { return this; }
    public List<AABB> m_83299_() { return boxes; }
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB o : boxes) b = b.m_82323_(o);
        return b;
    }
    public VoxelShape m_83216_(double x, double y, double z) { return new VoxelShape(boxes.stream().map(b -> b.m_82386_(x, y, z)).toList()); }

    /** The first point where the segment from a to b enters this shape placed at pos. */
    public BlockHitResult m_83220_(Vec3 a, Vec3 b, BlockPos pos) {
        BlockHitResult best = null; double bestD = Double.MAX_VALUE;
        for (AABB box : boxes) {
            AABB placed = box.m_82338_(pos);
            if (placed.m_82390_(a)) return new BlockHitResult(a, Direction.m_122366_(a.f_82479_ - b.f_82479_, a.f_82480_ - b.f_82480_, a.f_82481_ - b.f_82481_), pos, true);
            var hit = placed.m_82371_(a, b);
            if (hit.isPresent() && hit.get().m_82557_(a) < bestD) {
                Vec3 h = hit.get(); bestD = h.m_82557_(a);
                best = new BlockHitResult(h, faceOf(placed, h), pos, false);
            }
        }
        return best;
    }

    private static Direction faceOf(AABB box, Vec3 h) {
        double e = 1.0E-7;
        if (Math.abs(h.f_82479_ - box.f_82288_) < e) return Direction.WEST;
        if (Math.abs(h.f_82479_ - box.f_82291_) < e) return Direction.EAST;
        if (Math.abs(h.f_82480_ - box.f_82289_) < e) return Direction.DOWN;
        if (Math.abs(h.f_82480_ - box.f_82292_) < e) return Direction.UP;
        if (Math.abs(h.f_82481_ - box.f_82290_) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
}

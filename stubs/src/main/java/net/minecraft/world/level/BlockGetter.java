// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
    FluidState m_6425_(BlockPos pos);

    /** Walks the blocks on the segment in small steps and returns the first shape hit (fluids are never hit). */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double len = from.m_82554_(to);
        // Samples points a quarter block apart, so a block the segment only clips at a corner can
        // be skipped; Minecraft visits every block the segment crosses.
        int steps = Math.max(1, (int) Math.ceil(len / 0.25));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos p = BlockPos.m_274446_(from.m_165921_(to, (double) i / steps));
            if (p.equals(last)) continue;
            last = p;
            BlockState s = m_8055_(p);
            if (s.m_60795_()) continue;
            VoxelShape shape = ctx.m_45694_(s, this, p);
            BlockHitResult hit = shape.m_83220_(from, to, p);
            if (hit != null) return hit;
        }
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, net.minecraft.core.Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
}

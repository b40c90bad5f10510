// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collision;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid;
        this.collision = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    public VoxelShape m_45694_(BlockState s, BlockGetter level, BlockPos pos) {
        // Unlike Minecraft, VISUAL also takes the outline shape here rather than the block's
        // visual shape.
        return block == Block.COLLIDER ? s.m_60742_(level, pos, collision) : s.m_60651_(level, pos, collision);
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<AttachFace> f_53179_ = BlockStateProperties.f_61376_;
    protected FaceAttachedHorizontalDirectionalBlock(Properties p) { super(p); }

    /** Attaches to the clicked face: floor, ceiling or the wall, facing away from the wall or as the player looks. */
    @Override public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction clicked = ctx.m_43719_();
        BlockState s = m_49966_();
        if (clicked == Direction.UP) return s.m_61124_(f_53179_, AttachFace.FLOOR).m_61124_(f_54117_, ctx.m_8125_());
        if (clicked == Direction.DOWN) return s.m_61124_(f_53179_, AttachFace.CEILING).m_61124_(f_54117_, ctx.m_8125_());
        return s.m_61124_(f_53179_, AttachFace.WALL).m_61124_(f_54117_, clicked);
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private boolean replaceClicked = true;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43724_(), ctx.m_43722_(), ctx.m_43718_());
        replaceClicked = m_43725_().m_8055_(super.m_8083_()).standInCanBeReplaced(this);
    }

    /** The clicked block if its state lets this placement replace it (asked once, with the clicked position), else the block beside the clicked face. */
    @Override public BlockPos m_8083_() { return replaceClicked ? super.m_8083_() : super.m_8083_().m_121945_(m_43719_()); }
    public net.minecraft.core.Direction m_7820_() { return m_8125_(); }
}

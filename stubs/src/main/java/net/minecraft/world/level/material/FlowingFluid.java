// Stand-in for Minecraft: only what this mod calls, kept plain. Fluids do not spread in the stand-in world.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    public FlowingFluid(net.minecraft.world.level.block.state.BlockState legacyBlock, int tickDelay) { super(legacyBlock, tickDelay); }

    /** The source state (falling or not, the stand-in keeps one state per fluid). */
    public FluidState m_76068_(boolean falling) { return m_76145_(); }
}

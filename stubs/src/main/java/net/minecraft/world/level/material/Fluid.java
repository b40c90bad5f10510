// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);
    private final net.minecraft.world.level.block.state.BlockState legacyBlock;

    public Fluid(net.minecraft.world.level.block.state.BlockState legacyBlock) { this.legacyBlock = legacyBlock; }

    public FluidState m_76145_() { return defaultState; }
    net.minecraft.world.level.block.state.BlockState legacyBlock() { return legacyBlock; }
}

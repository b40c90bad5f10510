// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public Fluid m_76152_() { return type; }
    public boolean m_76178_() { return type == Fluids.f_76191_; }
    public BlockState m_76188_() { return type.legacyBlock(); }
}

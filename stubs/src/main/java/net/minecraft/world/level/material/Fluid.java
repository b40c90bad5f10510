// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);
    private final net.minecraft.world.level.block.state.BlockState legacyBlock;

    private final int tickDelay;

    public Fluid(net.minecraft.world.level.block.state.BlockState legacyBlock) { this(legacyBlock, 0); }
    public Fluid(net.minecraft.world.level.block.state.BlockState legacyBlock, int tickDelay) { this.legacyBlock = legacyBlock; this.tickDelay = tickDelay; }

    public FluidState m_76145_() { return defaultState; }
    /**
     * Fixed constructor delay, 0 by default, level ignored; the game's lava delay depends on the
     * level.
     */
    public int m_6718_(net.minecraft.world.level.LevelReader level) { return tickDelay; }
    public net.minecraft.core.Holder<Fluid> m_205069_() { return net.minecraft.core.Holder.m_205709_(this); }
    @Override public String toString() {
        var id = net.minecraftforge.registries.ForgeRegistries.FLUIDS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
    net.minecraft.world.level.block.state.BlockState legacyBlock() { return legacyBlock; }
}

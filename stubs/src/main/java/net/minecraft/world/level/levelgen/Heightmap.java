// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.m_60795_()),
        MOTION_BLOCKING(s -> s.m_280296_() || !s.standInFluidState().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> s.m_280296_() || !s.standInFluidState().m_76178_());

        private final java.util.function.Predicate<BlockState> counts;
        Types(java.util.function.Predicate<BlockState> counts) { this.counts = counts; }
        /** Whether a block of this state counts towards this height map. */
        public boolean standInCounts(BlockState s) { return counts.test(s); }
    }
}

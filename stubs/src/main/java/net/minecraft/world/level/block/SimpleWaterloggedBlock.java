// Stand-in for Minecraft: only what this mod calls, kept plain. A block with a waterlogged property that takes in water.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public interface SimpleWaterloggedBlock extends LiquidBlockContainer {
    @Override default boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        return fluid == Fluids.f_76193_ && !state.m_61143_(BlockStateProperties.f_61362_);
    }
    @Override default boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
        if (state.m_61143_(BlockStateProperties.f_61362_) || fluid.m_76152_() != Fluids.f_76193_) return false;
        // Unlike Minecraft, this sets the waterlogged state on the client as well and schedules no
        // water tick afterwards.
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61362_, true), 3);
        return true;
    }
}

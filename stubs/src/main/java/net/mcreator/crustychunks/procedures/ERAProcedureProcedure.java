// Stand-in for Crusty Chunks (Warium): offset reactive armour going off, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class ERAProcedureProcedure {
    /** The ERA block at the position blows off one layer: offset_era_4 (the whole block) becomes 3, 3 becomes 2, 2 becomes 1 (same facing), 1 is gone. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockState state = world.m_8055_(pos);
        Block b = state.m_60734_();
        Block next = b == CrustyChunksModBlocks.OFFSET_ERA_4.get() ? CrustyChunksModBlocks.OFFSET_ERA_3.get()
                : b == CrustyChunksModBlocks.OFFSET_ERA_3.get() ? CrustyChunksModBlocks.OFFSET_ERA_2.get()
                : b == CrustyChunksModBlocks.OFFSET_ERA_2.get() ? CrustyChunksModBlocks.OFFSET_ERA_1.get()
                : b == CrustyChunksModBlocks.OFFSET_ERA_1.get() ? Blocks.f_50016_ : null;
        if (next == null) return;
        BlockState after = next.m_49966_();
        if (after.m_61138_(BlockStateProperties.f_61372_)) after = after.m_61124_(BlockStateProperties.f_61372_, state.m_61143_(BlockStateProperties.f_61372_));
        world.m_7731_(pos, after, 3);
        Scripts.explode(world, x + 0.5, y + 0.5, z + 0.5, 1.0F, false);
    }
}

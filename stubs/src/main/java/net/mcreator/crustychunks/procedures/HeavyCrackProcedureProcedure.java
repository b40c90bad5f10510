// Stand-in for Crusty Chunks (Warium): a blast cracking armour plates, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class HeavyCrackProcedureProcedure {
    /** Every armour block within one block of the point takes one more point of "damage"; one already at the most breaks. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        if (world.m_5776_()) return;
        for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) for (int dz = -1; dz <= 1; dz++) {
            BlockPos pos = BlockPos.m_274561_(x + dx, y + dy, z + dz);
            BlockState s = world.m_8055_(pos);
            if (!s.m_61138_(CrustyChunksModBlocks.DAMAGE)) continue;
            int damage = s.m_61143_(CrustyChunksModBlocks.DAMAGE);
            if (damage >= 9) world.m_7471_(pos, false);
            else world.m_7731_(pos, s.m_61124_(CrustyChunksModBlocks.DAMAGE, damage + 1), 3);
        }
    }
}

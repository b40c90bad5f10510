// Stand-in for Crusty Chunks (Warium): the launch height offset of an ordinance core, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class OffsetReturnProcedure {
    /** How far above the block's bottom things leave it: 1 when it sits on the floor, 0 when it hangs from the ceiling, else 0.5. */
    public static double execute(LevelAccessor world, double x, double y, double z) {
        BlockState state = world.m_8055_(BlockPos.m_274561_(x, y, z));
        if (!state.m_61138_(BlockStateProperties.f_61376_)) return 0.5;
        AttachFace face = state.m_61143_(BlockStateProperties.f_61376_);
        return face == AttachFace.FLOOR ? 1.0 : face == AttachFace.CEILING ? 0.0 : 0.5;
    }
}

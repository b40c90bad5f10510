// Stand-in for Valkyrien Warium: the rotor shaft's tick, kept plain.
package net.mcreator.valkyrienwarium.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RotorshaftTickProcedure {
    /** Turns the shaft by its "Speed" (degrees a tick, kept in "Angle") and drives the block it faces at that speed. */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        // One exit, so hooks at the end of execute run on every tick.
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        if (be != null) turn(world, pos, be.getPersistentData(), blockstate);
    }

    private static void turn(LevelAccessor world, BlockPos pos, CompoundTag data, BlockState blockstate) {
        double speed = data.m_128459_("Speed");
        data.m_128347_("Angle", (data.m_128459_("Angle") + speed) % 360.0);
        Direction facing = blockstate.m_61138_(BlockStateProperties.f_61372_) ? blockstate.m_61143_(BlockStateProperties.f_61372_) : Direction.NORTH;
        BlockEntity driven = world.m_7702_(pos.m_121945_(facing));
        if (driven != null) driven.getPersistentData().m_128347_("Speed", speed);
    }
}

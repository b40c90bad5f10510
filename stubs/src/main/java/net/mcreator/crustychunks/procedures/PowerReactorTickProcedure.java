// Stand-in for Crusty Chunks (Warium): the power reactor's block tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PowerReactorTickProcedure {
    /** While it has "Fuel", the reactor burns one unit a tick and injects 3000 FE into the "Energy" of the block entity below it. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        BlockEntity reactor = world.m_7702_(BlockPos.m_274561_(x, y, z));
        BlockEntity storage = world.m_7702_(BlockPos.m_274561_(x, y - 1, z));
        if (reactor == null || storage == null) return;
        CompoundTag fuel = reactor.getPersistentData();
        if (fuel.m_128451_("Fuel") <= 0) return;
        fuel.m_128405_("Fuel", fuel.m_128451_("Fuel") - 1);
        CompoundTag energy = storage.getPersistentData();
        energy.m_128405_("Energy", energy.m_128451_("Energy") + 3000);
    }
}

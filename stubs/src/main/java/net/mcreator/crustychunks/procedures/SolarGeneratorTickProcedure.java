// Stand-in for Crusty Chunks (Warium): the solar generator's block tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public class SolarGeneratorTickProcedure {
    /** Injects 10 FE a tick into the "Energy" of the block entity below the generator. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        BlockEntity storage = world.m_7702_(BlockPos.m_274561_(x, y - 1, z));
        if (storage == null) return;
        CompoundTag energy = storage.getPersistentData();
        energy.m_128405_("Energy", energy.m_128451_("Energy") + 10);
    }
}

// Stand-in for Crusty Chunks (Warium): the seeker spear missile's flight tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SeekerSpearFlightProcedure {
    /** Counts the flight ticks in "Time"; active while Time <= 130.0, then it self-destructs. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        CompoundTag data = entity.getPersistentData();
        data.m_128347_("Time", data.m_128459_("Time") + 1);
        if (data.m_128459_("Time") > 130.0) entity.m_146870_();
    }
}

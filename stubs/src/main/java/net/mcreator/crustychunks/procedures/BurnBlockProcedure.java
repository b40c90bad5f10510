// Stand-in for Crusty Chunks (Warium): setting a spot on fire, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class BurnBlockProcedure {
    /** Everything standing in the block space at the spot catches fire for 8 seconds. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        if (!(world instanceof Level level) || level.f_46443_) return;
        double bx = Math.floor(x), by = Math.floor(y), bz = Math.floor(z);
        for (Entity e : level.m_45976_(Entity.class, new AABB(bx, by, bz, bx + 1, by + 1, bz + 1))) e.m_20254_(8);
    }
}

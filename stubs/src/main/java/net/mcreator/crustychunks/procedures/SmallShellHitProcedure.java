// Stand-in for Crusty Chunks (Warium): a small shell bursting, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SmallShellHitProcedure {
    /** A 1.5 blast that hurts but breaks no blocks, cracking the armour around it; the shell is gone. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        Scripts.explode(world, x, y, z, 1.5F, false);
        HeavyCrackProcedureProcedure.execute(world, x, y, z);
        if (entity != null) entity.m_146870_();
    }
}

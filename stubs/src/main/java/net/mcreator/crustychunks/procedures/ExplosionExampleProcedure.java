// Stand-in for Crusty Chunks (Warium): its plain explosion, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ExplosionExampleProcedure {
    /** A block-breaking blast of the given power, with its sound; armour blocks within the power that it does not break take one more point of "damage". */
    public static void execute(LevelAccessor world, double x, double y, double z, double power) {
        Scripts.explode(world, x, y, z, (float) power, true);
        if (!world.m_5776_()) {
            int r = (int) Math.ceil(power);
            BlockPos c = BlockPos.m_274561_(x, y, z);
            for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-r, -r, -r), c.m_7918_(r, r, r))) {
                BlockState s = world.m_8055_(p);
                if (s.m_61138_(CrustyChunksModBlocks.DAMAGE) && s.m_61143_(CrustyChunksModBlocks.DAMAGE) < 9 && p.m_203193_(new Vec3(x, y, z)) <= power * power)
                    world.m_7731_(p, s.m_61124_(CrustyChunksModBlocks.DAMAGE, s.m_61143_(CrustyChunksModBlocks.DAMAGE) + 1), 3);
            }
        }
        Scripts.sound(world, x, y, z, power >= 4 ? "explosion" : "smallexplosion", (float) (power * 2), 1.0F);
    }
}

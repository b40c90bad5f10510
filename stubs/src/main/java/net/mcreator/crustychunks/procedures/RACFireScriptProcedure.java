// Stand-in for Crusty Chunks (Warium): the rotary autocannon's fire script, run every tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RACFireScriptProcedure {
    /** While powered and cool it fires one round from the autocannon drum that feeds it; the drum's "AmmoType" picks the round. */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        BlockEntity drum = Scripts.drum(world, pos);
        if (!(world instanceof Level level) || level.f_46443_ || be == null || !Scripts.ready(level, pos, be, drum)) return;
        Direction f = Scripts.facing(blockstate);
        Projectile shell = Scripts.drumShell(drum, level);
        Scripts.atMuzzle(shell, x, y, z, f, 1.5);
        shell.m_6686_(f.m_122429_(), f.m_122430_(), f.m_122431_(), 5.5F, 2.5F);
        level.m_7967_(shell);
        Scripts.spend(drum, be, 1.0);
        Scripts.sound(world, x, y, z, "autocannonshot", 6.0F, 1.0F);
    }
}

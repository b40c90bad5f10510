// Stand-in for Crusty Chunks (Warium): the minigun's fire script, run every tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.TinyprojectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MinigunFireScriptProcedure {
    /** While powered and cool it fires one round of its "Ammo" along its facing, from the muzzle 2 blocks out. */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        if (!(world instanceof Level level) || level.f_46443_ || be == null || !Scripts.ready(level, pos, be, be)) return;
        Direction f = Scripts.facing(blockstate);
        int barrel = 2;
        Projectile bullet = new TinyprojectileEntity(CrustyChunksModEntities.TINYPROJECTILE.get(), level);
        Scripts.atMuzzle(bullet, x, y, z, f, barrel);
        bullet.m_6686_(f.m_122429_(), f.m_122430_(), f.m_122431_(), 5.0F, 2.5F);
        level.m_7967_(bullet);
        Scripts.spend(be, be, 0.0);
        Scripts.sound(world, x, y, z, "distantshotmedium", 4.0F, 1.0F);
    }
}

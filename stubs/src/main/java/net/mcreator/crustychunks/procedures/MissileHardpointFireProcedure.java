// Stand-in for Crusty Chunks (Warium): the Strike Spear hardpoint's fire script, run every tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MissileHardpointFireProcedure {
    /** While powered and cool it launches one Strike Spear of its "Ammo" along its facing; the spear keeps its launcher in LX/LY/LZ. */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        if (!(world instanceof Level level) || level.f_46443_ || be == null || !Scripts.ready(level, pos, be, be)) return;
        Direction f = Scripts.facing(blockstate);
        StrikeSpearProjectileEntity spear = new StrikeSpearProjectileEntity(CrustyChunksModEntities.STRIKE_SPEAR_PROJECTILE.get(), level);
        Scripts.atMuzzle(spear, x, y, z, f, 1.5);
        spear.m_6686_(f.m_122429_(), f.m_122430_(), f.m_122431_(), 1.5F, 0.0F);
        spear.m_20242_(true);
        spear.getPersistentData().m_128347_("LX", x);
        spear.getPersistentData().m_128347_("LY", y);
        spear.getPersistentData().m_128347_("LZ", z);
        level.m_7967_(spear);
        Scripts.spend(be, be, 20.0);
        Scripts.sound(world, x, y, z, "heavylaunch", 5.0F, 1.0F);
    }
}

// Stand-in for Crusty Chunks (Warium): the smoke launcher's fire script, run every tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.SmokeGrenadeProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SmokeLauncherFireScriptProcedure {
    /** When powered with "Cooldown" under 1 and "Ammo" it lobs a smoke grenade up and out along its facing; "Cooldown" then counts down from 40. */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        if (!(world instanceof Level level) || level.f_46443_ || be == null) return;
        CompoundTag data = be.getPersistentData();
        if (data.m_128459_("Cooldown") >= 1) { data.m_128347_("Cooldown", data.m_128459_("Cooldown") - 1); return; }
        if (!level.m_276867_(pos) || data.m_128459_("Ammo") < 1) return;
        Direction f = Scripts.facing(blockstate);
        SmokeGrenadeProjectileEntity smoke = new SmokeGrenadeProjectileEntity(CrustyChunksModEntities.SMOKE_GRENADE_PROJECTILE.get(), level);
        smoke.m_6034_(x + 0.5 + f.m_122429_(), y + 1.0, z + 0.5 + f.m_122431_());
        smoke.m_6686_(f.m_122429_(), 1.0, f.m_122431_(), 1.2F, 5.0F);
        level.m_7967_(smoke);
        data.m_128347_("Ammo", data.m_128459_("Ammo") - 1);
        data.m_128347_("Cooldown", 40);
        be.m_6596_();
        Scripts.sound(world, x, y, z, "bloop", 3.0F, 1.0F);
    }
}

// Stand-in for Crusty Chunks (Warium): the battle cannon breech's fire script, run every tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.APMediumBulletEntity;
import net.mcreator.crustychunks.entity.CannonMuzzleFlashProducerEntity;
import net.mcreator.crustychunks.entity.HugeHEBulletFireEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BCFireScriptProcedure {
    /** When powered, cool and "Loaded" it fires its shell (HE unless "AP") straight along its facing, with a muzzle flash 3 blocks out. */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        if (!(world instanceof Level level) || level.f_46443_ || be == null) return;
        CompoundTag data = be.getPersistentData();
        if (data.m_128459_("cooldown") > 0) { data.m_128347_("cooldown", data.m_128459_("cooldown") - 1); return; }
        if (!level.m_276867_(pos) || !data.m_128471_("Loaded")) return;
        Direction f = Scripts.facing(blockstate);
        Projectile shell = data.m_128471_("AP") ? new APMediumBulletEntity(CrustyChunksModEntities.AP_MEDIUM_BULLET.get(), level)
                : new HugeHEBulletFireEntity(CrustyChunksModEntities.HUGE_HE_BULLET_FIRE.get(), level);
        Scripts.atMuzzle(shell, x, y, z, f, 3.0);
        shell.m_6686_(f.m_122429_(), f.m_122430_(), f.m_122431_(), 8.0F, 0.5F);
        level.m_7967_(shell);
        CannonMuzzleFlashProducerEntity flash = new CannonMuzzleFlashProducerEntity(CrustyChunksModEntities.CANNON_MUZZLE_FLASH_PRODUCER.get(), level);
        flash.m_6034_(shell.m_20185_(), shell.m_20186_(), shell.m_20189_());
        flash.m_20256_(shell.m_20184_().m_82541_());
        level.m_7967_(flash);
        data.m_128379_("Loaded", false);
        data.m_128379_("AP", false);
        data.m_128347_("cooldown", 40);
        be.m_6596_();
        Scripts.sound(world, x, y, z, "largeshot", 8.0F, 1.0F);
        Scripts.sound(world, x, y, z, "farblast", 30.0F, 1.0F);
    }
}

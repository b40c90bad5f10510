// Stand-in for Crusty Chunks (Warium): the artillery breech's fire script, run every tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.APMediumBulletEntity;
import net.mcreator.crustychunks.entity.CannonMuzzleFlashProducerEntity;
import net.mcreator.crustychunks.entity.HugeHEBulletFireEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class ArtilleryFireScriptProcedure {
    /**
     * When powered, cool, "Loaded" and with a "Charge" it fires its shell (HE unless "AP") through the artillery
     * barrels ahead of it: more "Barrels" give a faster, truer shot, aimed by "X", "Z" and "Pitch".
     */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        if (!(world instanceof Level level) || level.f_46443_ || be == null) return;
        CompoundTag data = be.getPersistentData();
        if (data.m_128459_("cooldown") > 0) { data.m_128347_("cooldown", data.m_128459_("cooldown") - 1); return; }
        if (!level.m_276867_(pos) || !data.m_128471_("Loaded") || !data.m_128471_("Charge")) return;
        Direction f = Scripts.facing(blockstate);
        ResourceLocation barrelId = new ResourceLocation("crusty_chunks", "artillery_barrel");
        int barrels = 0;
        while (barrels < 10 && barrelId.equals(ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos.m_5484_(f, barrels + 1)).m_60734_()))) barrels++;
        data.m_128347_("Barrels", barrels);
        double dx = data.m_128459_("X") + f.m_122429_(), dz = data.m_128459_("Z") + f.m_122431_();
        Projectile shell = data.m_128471_("AP") ? new APMediumBulletEntity(CrustyChunksModEntities.AP_MEDIUM_BULLET.get(), level)
                : new HugeHEBulletFireEntity(CrustyChunksModEntities.HUGE_HE_BULLET_FIRE.get(), level);
        shell.m_6034_(x + 0.5 + f.m_122429_() * (2.0 + barrels), y + 0.5, z + 0.5 + f.m_122431_() * (2.0 + barrels));
        shell.m_6686_(dx, data.m_128459_("Pitch") + 0.5, dz, (float) ((3.0 + barrels / 1.25) * ProjectilelibsProcedure.execute()), (float) (14.0 / (Math.max(1, barrels) * 1.5)));
        level.m_7967_(shell);
        CannonMuzzleFlashProducerEntity flash = new CannonMuzzleFlashProducerEntity(CrustyChunksModEntities.CANNON_MUZZLE_FLASH_PRODUCER.get(), level);
        flash.m_6034_(shell.m_20185_(), shell.m_20186_(), shell.m_20189_());
        flash.m_20256_(shell.m_20184_().m_82541_());
        level.m_7967_(flash);
        for (String key : new String[]{"Loaded", "Charge", "HE", "AP", "GAS", "FIRE"}) data.m_128379_(key, false);
        data.m_128347_("cooldown", 50);
        be.m_6596_();
        ArtilleryCannonFireSoundProcedure.execute(world, x, y, z);
    }
}

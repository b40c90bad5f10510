// Stand-in for Crusty Chunks (Warium): firing the flare pistol, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.FlareProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class FlarePistolFireScriptProcedure {
    /** A "Loaded" pistol shoots a flare where the shooter looks and is empty again. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        if (!(world instanceof Level level) || level.f_46443_ || !(entity instanceof LivingEntity shooter) || itemstack == null) return;
        if (!itemstack.m_41784_().m_128471_("Loaded")) return;
        FlareProjectileEntity flare = new FlareProjectileEntity(CrustyChunksModEntities.FLARE_PROJECTILE.get(), level);
        flare.m_5602_(shooter);
        flare.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        Vec3 look = shooter.m_20154_();
        flare.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 3.0F, 1.0F);
        level.m_7967_(flare);
        itemstack.m_41784_().m_128379_("Loaded", false);
        itemstack.m_41784_().m_128359_("geckoAnim", "fire");
        Scripts.sound(world, x, y, z, "flaregun", 2.0F, 1.0F);
    }
}

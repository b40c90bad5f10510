// Stand-in for Crusty Chunks (Warium): firing the grenade launcher, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.HugeHEBulletFireEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public class GrenadeLauncherFireProcedure {
    /** A launcher "Loaded" with a grenade shell ("AmmoType" 1) fires an impact grenade where the shooter looks and is empty again. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        if (!(world instanceof Level level) || level.f_46443_ || !(entity instanceof LivingEntity shooter) || itemstack == null) return;
        CompoundTag tag = itemstack.m_41784_();
        if (!tag.m_128471_("Loaded") || (int) tag.m_128459_("AmmoType") != 1) return;
        Projectile grenade = new HugeHEBulletFireEntity(CrustyChunksModEntities.IMPACT_GRENADE_PROJECTILE.get(), level);
        grenade.m_5602_(shooter);
        grenade.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        Vec3 look = shooter.m_20154_();
        grenade.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 3.5F, 5.0F);
        level.m_7967_(grenade);
        tag.m_128379_("Loaded", false);
        tag.m_128347_("AmmoType", 0);
        tag.m_128359_("geckoAnim", "fire");
        Scripts.sound(world, x, y, z, "bloop", 5.0F, 1.0F);
    }
}

/*
 * Redirects the world spawn call inside the cluster rocket flight procedure, which is where
 * submunitions enter the world. For a rocket marked as a mine cluster, each released entity is
 * swapped for a marked small bomb at the same position, launched along the original's motion.
 * Other rockets spawn the original entity unchanged.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.MineClusterSupport;

import net.mcreator.crustychunks.entity.SmallBombProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.procedures.ClusterRocketFlightTickProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ClusterRocketFlightTickProcedure.class, remap = false)
public abstract class ClusterRocketFlightMineMixin {
	@Redirect(
		method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"),
		remap = false
	)
	private static boolean wariumtactics$tagSpawnedSubmunition(ServerLevel level, Entity spawned, LevelAccessor world, double x, double y, double z, Entity source) {
		if (MineClusterSupport.isMineCluster(source)) {
			// In this branch the procedure's own entity is never added to the world; only the
			// replacement bomblet is, and that spawn's result is returned in its place.
			SmallBombProjectileEntity bomblet = new SmallBombProjectileEntity((EntityType<SmallBombProjectileEntity>) CrustyChunksModEntities.SMALL_BOMB_PROJECTILE.get(), level);
			bomblet.m_6034_(spawned.m_20185_(), spawned.m_20186_(), spawned.m_20189_());
			MineClusterSupport.markMineCluster(bomblet);
			Vec3 motion = spawned.m_20184_();
			double speed = motion.m_82553_();
			// A near-zero motion gives no usable direction, so the bomblet is sent straight down
			// at speed 0.3 instead.
			if (speed < 0.0001D) {
				motion = new Vec3(0.0D, -1.0D, 0.0D);
				speed = 0.3D;
			}
			// Launched along the original direction at the original speed, with zero spread.
			bomblet.m_6686_(motion.f_82479_, motion.f_82480_, motion.f_82481_, (float) speed, 0.0F);
			return level.m_7967_(bomblet);
		}
		return level.m_7967_(spawned);
	}
}

/*
 * Intercepts block and entity hits of the cluster bomb projectile. For a projectile marked as a
 * mine cluster, it replaces the normal impact with a scatter of mine bomblets. Unmarked
 * projectiles return at once and run the original hit handler unchanged.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.MineClusterSupport;

import net.mcreator.crustychunks.entity.ClusterBombProjectileEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClusterBombProjectileEntity.class, remap = false)
public abstract class ClusterBombProjectileEntityMineMixin {
	@Inject(method = "m_8060_(Lnet/minecraft/world/phys/BlockHitResult;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void wariumtactics$scatterMineBombletsOnBlockHit(BlockHitResult hit, CallbackInfo ci) {
		ClusterBombProjectileEntity self = (ClusterBombProjectileEntity) (Object) this;
		if (!MineClusterSupport.isMineCluster(self)) {
			return;
		}

		// Bomblets are spawned and the projectile removed only on the server, but the hit is
		// cancelled on both sides, so the original impact never runs for a mine cluster.
		if (self.m_9236_() instanceof ServerLevel level) {
			// Falls back to the projectile's own position when no hit result is given.
			Vec3 pos = hit != null ? hit.m_82450_() : self.m_20182_();
			Vec3 motion = self.m_20184_();
			MineClusterSupport.spawnMineClusterBomblets(level, pos, motion, 0.3F, 12.0F);
			self.m_146870_();
		}
		ci.cancel();
	}

	/**
	 * Same handling as a block hit, so a mine cluster scatters alike whatever it strikes.
	 */
	@Inject(method = "m_5790_(Lnet/minecraft/world/phys/EntityHitResult;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void wariumtactics$scatterMineBombletsOnEntityHit(EntityHitResult hit, CallbackInfo ci) {
		ClusterBombProjectileEntity self = (ClusterBombProjectileEntity) (Object) this;
		if (!MineClusterSupport.isMineCluster(self)) {
			return;
		}

		if (self.m_9236_() instanceof ServerLevel level) {
			Vec3 pos = hit != null ? hit.m_82450_() : self.m_20182_();
			Vec3 motion = self.m_20184_();
			MineClusterSupport.spawnMineClusterBomblets(level, pos, motion, 0.3F, 12.0F);
			self.m_146870_();
		}
		ci.cancel();
	}
}

/*
 * Runs after the ember projectile hit procedure, which flamethrower bullets use. On the server it
 * tags a living target with a white-phosphorus burn through HydraWhitePhosphorusPayload and also
 * sets it on fire.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.HydraWhitePhosphorusPayload;

import net.mcreator.crustychunks.procedures.EmberParticleProjectileHitsLivingEntityProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flamethrower bullets run {@code EmberParticleProjectileHitsLivingEntityProcedure};
 * the WP burn is attached to the hit target here.
 */
@Mixin(value = EmberParticleProjectileHitsLivingEntityProcedure.class, remap = false)
public abstract class EmberParticleProjectileHitsLivingEntityProcedureMixin {

	/**
	 * Passed to markWhitePhosphorusBurn; at 20 ticks per second, 120 ticks matches the six seconds
	 * of ordinary fire set below.
	 */
	private static final int FLAMETHROWER_WP_BURN_TICKS = 120;
	private static final int FLAMETHROWER_WP_FIRE_SECONDS = 6;

	@Inject(method = "execute", at = @At("TAIL"), remap = false)
	private static void wariumtactics$applyWpBurn(LevelAccessor level, Entity target, Entity projectile,
			CallbackInfo ci) {
		// Non-living targets and client-side calls are skipped, so the burn is applied once, by
		// the server.
		if (!(target instanceof LivingEntity living) || living.m_9236_().m_5776_())
			return;
		HydraWhitePhosphorusPayload.markWhitePhosphorusBurn(living, FLAMETHROWER_WP_BURN_TICKS);
		living.m_20254_(FLAMETHROWER_WP_FIRE_SECONDS);
	}
}

/*
 * Takes over the cannon muzzle flash producer wherever BattleCannonMuzzleBrakeParticles reports a
 * redirect target. On the first qualifying tick it marks the entity active. On that tick and later
 * ones it sets f_19794_ and m_20242_ on the entity, emits one redirected burst of 25 PUFF
 * particles, queues m_146870_ two ticks later and cancels the original execute. The three
 * persistent tags make the burst and the queued call happen at most once each. Where no target
 * applies, the original runs, and each of its particle calls passes through the redirect.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.weapon.BattleCannonMuzzleBrakeParticles;

import net.mcreator.crustychunks.CrustyChunksMod;
import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.mcreator.crustychunks.procedures.CannonMuzzleFlashProducerTickProcedure;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CannonMuzzleFlashProducerTickProcedure.class, remap = false)
public abstract class CannonMuzzleFlashProducerTickProcedureMixin {
	private static final String BRAKE_ACTIVE_TAG = "WariumTacticsMuzzleBrakeActive";
	private static final String BRAKE_BURST_DONE_TAG = "WariumTacticsMuzzleBrakeBurstDone";
	private static final String BRAKE_DISCARD_QUEUED_TAG = "WariumTacticsMuzzleBrakeDiscardQueued";

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void wariumtactics$replaceBrakeMuzzleDust(
			LevelAccessor level,
			double x,
			double y,
			double z,
			Entity entity,
			CallbackInfo ci
	) {
		if (entity == null)
			return;
		CompoundTag data = entity.getPersistentData();
		// Once BRAKE_ACTIVE_TAG is set, the target check is skipped, so the entity stays in this
		// mode on later ticks regardless of position.
		boolean brakeActive = data.m_128471_(BRAKE_ACTIVE_TAG);
		if (!brakeActive) {
			if (!BattleCannonMuzzleBrakeParticles.hasRedirectTarget(level, x, y, z))
				return;
			data.m_128379_(BRAKE_ACTIVE_TAG, true);
		}

		entity.f_19794_ = true;
		entity.m_20242_(true);

		if (!data.m_128471_(BRAKE_BURST_DONE_TAG)) {
			// The burst takes the entity's motion at the tick it is emitted, which is the first
			// tick it qualifies.
			Vec3 motion = entity.m_20184_();
			BattleCannonMuzzleBrakeParticles.redirectBurst(level, (ParticleOptions) CrustyChunksModParticleTypes.PUFF.get(), x, y, z, motion, 25);
			data.m_128379_(BRAKE_BURST_DONE_TAG, true);
		}

		if (!data.m_128471_(BRAKE_DISCARD_QUEUED_TAG)) {
			// The tag is set before queueing, so repeated ticks within the two-tick delay do not
			// queue a second call.
			data.m_128379_(BRAKE_DISCARD_QUEUED_TAG, true);
			CrustyChunksMod.queueServerWork(2, () -> {
				// The deferred call runs only when the entity's level is not client-side.
				if (!entity.m_9236_().m_5776_())
					entity.m_146870_();
			});
		}
		// Cancelling on every active tick keeps the original particles from spawning alongside the
		// redirected burst.
		ci.cancel();
	}

	/**
	 * Because of require = 0, the mixin still applies if execute has no matching particle call.
	 * When redirectParticle returns false, the particle is spawned exactly as the original call
	 * would spawn it.
	 */
	@Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/LevelAccessor;m_7106_(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"), require = 0, remap = false)
	private static void wariumtactics$redirectMuzzleBrakeDust(
			LevelAccessor level,
			ParticleOptions particle,
			double x,
			double y,
			double z,
			double velocityX,
			double velocityY,
			double velocityZ
	) {
		if (!BattleCannonMuzzleBrakeParticles.redirectParticle(level, particle, x, y, z, velocityX, velocityY, velocityZ))
			level.m_7106_(particle, x, y, z, velocityX, velocityY, velocityZ);
	}
}

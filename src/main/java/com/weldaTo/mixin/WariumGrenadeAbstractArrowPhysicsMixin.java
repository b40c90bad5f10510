/*
 * Lets WariumGrenadePhysics make arrow-based projectiles bounce off blocks and roll along the
 * ground. A cancellable HEAD hook on onHitBlock skips the normal block-hit handling whenever
 * bounceOnBlock returns true, and a TAIL hook on tick applies rolling friction. Both paths then
 * reset the same three arrow fields to false or zero.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.weapon.WariumGrenadePhysics;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hook projectile block collision and ground roll at the AbstractArrow level.
 */
@Mixin(AbstractArrow.class)
public abstract class WariumGrenadeAbstractArrowPhysicsMixin {

	@Shadow
	protected boolean f_36703_;

	@Shadow
	protected int f_36704_;

	@Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
	private void wariumtactics$bounceWariumGrenade(BlockHitResult hit, CallbackInfo ci) {
		AbstractArrow self = (AbstractArrow) (Object) this;
		// When bounceOnBlock returns true the normal onHitBlock body never runs for this hit.
		if (WariumGrenadePhysics.bounceOnBlock(self, hit)) {
			wariumtactics$keepMoving(self);
			ci.cancel();
		}
	}

	@Inject(method = "tick", at = @At("TAIL"))
	private void wariumtactics$rollWariumGrenade(CallbackInfo ci) {
		AbstractArrow self = (AbstractArrow) (Object) this;
		// Checked after the normal tick movement, on every tick.
		if (WariumGrenadePhysics.applyRollingFriction(self)) {
			wariumtactics$keepMoving(self);
		}
	}

	/**
	 * Sets f_36703_ to false and both f_36704_ and f_36706_ to 0, shared by the bounce and roll
	 * paths.
	 */
	private void wariumtactics$keepMoving(AbstractArrow self) {
		this.f_36703_ = false;
		this.f_36704_ = 0;
		self.f_36706_ = 0;
	}
}

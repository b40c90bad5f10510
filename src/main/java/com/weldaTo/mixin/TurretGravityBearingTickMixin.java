/*
 * After each run of the valkyrienwarium bearing tick procedure, re-applies stored turret gravity
 * for the same coordinates through TurretGravityRuntime.applyStoredGravityFromShaft.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.turret.TurretGravityRuntime;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.valkyrienwarium.procedures.BearingOnTickProcedure", remap = false)
public class TurretGravityBearingTickMixin {

	/**
	 * At TAIL the call follows the procedure's own changes; the world and coordinates are passed
	 * through unchanged.
	 */
	@Inject(method = "execute", at = @At("TAIL"))
	private static void wariumtactics$reapplyStoredTurretGravity(LevelAccessor world, double x, double y, double z, CallbackInfo ci) {
		TurretGravityRuntime.applyStoredGravityFromShaft(world, x, y, z);
	}
}

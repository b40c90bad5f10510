/*
 * After each run of the valkyrienwarium rotorshaft tick procedure, re-applies stored turret
 * gravity for the same coordinates through TurretGravityRuntime.applyStoredGravityFromShaft.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.turret.TurretGravityRuntime;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.valkyrienwarium.procedures.RotorshaftTickProcedure", remap = false)
public class TurretGravityRotorshaftTickMixin {

	/**
	 * Runs at TAIL, after the procedure body; the block state argument is ignored and only the
	 * world and coordinates are forwarded.
	 */
	@Inject(method = "execute", at = @At("TAIL"))
	private static void wariumtactics$reapplyStoredTurretGravity(LevelAccessor world, double x, double y, double z, BlockState blockstate, CallbackInfo ci) {
		TurretGravityRuntime.applyStoredGravityFromShaft(world, x, y, z);
	}
}

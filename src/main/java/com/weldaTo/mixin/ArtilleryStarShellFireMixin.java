/*
 * Lets the illumination compat code take over an artillery shot. Before
 * ArtilleryFireScriptProcedure.execute runs, the position and block state go to
 * IlluminationOrdnanceCompat.handleArtilleryFire. A true result cancels the original procedure, so
 * the normal shot does not also fire.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.illumination.IlluminationOrdnanceCompat;

import net.mcreator.crustychunks.procedures.ArtilleryFireScriptProcedure;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ArtilleryFireScriptProcedure.class, remap = false)
public abstract class ArtilleryStarShellFireMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void wariumtactics$fireStarShell(LevelAccessor world, double x, double y, double z, BlockState blockstate, CallbackInfo ci) {
		// A world that is not a Level skips the handler, and the original firing runs unchanged.
		if (world instanceof Level level && IlluminationOrdnanceCompat.handleArtilleryFire(level, x, y, z, blockstate)) {
			ci.cancel();
		}
	}
}

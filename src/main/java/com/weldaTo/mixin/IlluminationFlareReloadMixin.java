/*
 * Gives IlluminationOrdnanceCompat.handleFlareReload the first chance at each flare reload,
 * passing the entity's main-hand and off-hand stacks. A true result cancels the original reload
 * script. Any other case, including a non-Level world or a non-living entity, leaves the original
 * to run.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.illumination.IlluminationOrdnanceCompat;

import net.mcreator.crustychunks.procedures.FlareReloadScriptProcedure;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FlareReloadScriptProcedure.class, remap = false)
public abstract class IlluminationFlareReloadMixin {

	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void wariumtactics$illuminationFlareReload(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		if (!(world instanceof Level level))
			return;
		if (!(entity instanceof LivingEntity living))
			return;

		// Both hand stacks are passed as they are, main hand first; handleFlareReload decides from
		// them whether it handles this reload.
		ItemStack mainhand = living.m_21120_(InteractionHand.MAIN_HAND);
		ItemStack offhand = living.m_21120_(InteractionHand.OFF_HAND);
		if (IlluminationOrdnanceCompat.handleFlareReload(level, entity, mainhand, offhand)) {
			// Because the injection is at HEAD, cancelling means none of the original reload
			// script runs.
			ci.cancel();
		}
	}
}

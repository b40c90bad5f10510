/*
 * Replaces every 130.0 double constant in SeekerSpearFlightProcedure.execute with
 * SEEKER_SPEAR_MISSILE_MAX_TIME_TICKS from the server config. The value is floored at 1, so a
 * configured 0 or negative value becomes 1.
 */
package com.weldaTo.mixin;

import com.weldaTo.config.WariumTacticsServerConfig;

import net.mcreator.crustychunks.procedures.SeekerSpearFlightProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = SeekerSpearFlightProcedure.class, remap = false)
public abstract class ConfigurableSeekerSpearMaxTimeMixin {
	@ModifyConstant(method = "execute", constant = @Constant(doubleValue = 130.0), remap = false)
	private static double wariumtactics$configurableMaxTime(double original) {
		return Math.max(1, WariumTacticsServerConfig.SEEKER_SPEAR_MISSILE_MAX_TIME_TICKS.get());
	}
}

/*
 * Replaces every 140.0 double constant in LargeRadarMissileFlightProcedure.execute with
 * LARGE_RADAR_MISSILE_MAX_TIME_TICKS from the server config. Math.max keeps the value at 1 or
 * more, so a configured 0 yields 1.
 */
package com.weldaTo.mixin;

import com.weldaTo.config.WariumTacticsServerConfig;

import net.mcreator.crustychunks.procedures.LargeRadarMissileFlightProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = LargeRadarMissileFlightProcedure.class, remap = false)
public abstract class ConfigurableLargeRadarMissileMaxTimeMixin {
	@ModifyConstant(method = "execute", constant = @Constant(doubleValue = 140.0), remap = false)
	private static double wariumtactics$configurableMaxTime(double original) {
		return Math.max(1, WariumTacticsServerConfig.LARGE_RADAR_MISSILE_MAX_TIME_TICKS.get());
	}
}

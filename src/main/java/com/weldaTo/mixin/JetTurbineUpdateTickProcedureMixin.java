/*
 * Replaces each 51.0 double literal in the jet turbine tick procedure with the configured jet
 * engine base power.
 */
package com.weldaTo.mixin;

import com.weldaTo.config.WariumTacticsServerConfig;

import net.mcreator.crustychunks.procedures.JetTurbineUpdateTickProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Controls the turbine's base power.
 *
 * Default: 51.0
 */
@Mixin(value = JetTurbineUpdateTickProcedure.class, remap = false)
public abstract class JetTurbineUpdateTickProcedureMixin {

    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 51.0D),
        remap = false
    )
    private static double wariumtactics$jetBasePower(double original) {
        // Any error while reading the config returns the original constant, so the turbine keeps
        // its built-in power.
        try {
            return WariumTacticsServerConfig.JET_ENGINE_BASE_POWER.get();
        } catch (Throwable ignored) {
            return original;
        }
    }
}

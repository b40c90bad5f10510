/*
 * Replaces each int literal 3000 in PowerReactorTickProcedure.execute with the configured
 * POWER_REACTOR_FE_PER_TICK value.
 */
package com.weldaTo.mixin;

import com.weldaTo.config.WariumTacticsServerConfig;

import net.mcreator.crustychunks.procedures.PowerReactorTickProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = PowerReactorTickProcedure.class, remap = false)
public abstract class PowerReactorTickProcedureMixin {

    @ModifyConstant(
        method = "execute",
        constant = @Constant(intValue = 3000),
        remap = false
    )
    private static int wariumtactics$powerReactorFePerTick(int original) {
        // If reading the config throws, for example before it is loaded, the original 3000 is
        // kept.
        try {
            return WariumTacticsServerConfig.POWER_REACTOR_FE_PER_TICK.get();
        } catch (Throwable ignored) {
            return original;
        }
    }
}

/*
 * Swaps the solar generator tick's hard-coded value of 10 for the FE-per-tick amount from the
 * server config.
 */
package com.weldaTo.mixin;

import com.weldaTo.config.WariumTacticsServerConfig;

import net.mcreator.crustychunks.procedures.SolarGeneratorTickProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = SolarGeneratorTickProcedure.class, remap = false)
public abstract class SolarGeneratorTickProcedureMixin {

    /**
     * By default this replaces every int literal 10 in `execute`, not just the FE output.
     */
    @ModifyConstant(
        method = "execute",
        constant = @Constant(intValue = 10),
        remap = false
    )
    private static int wariumtactics$solarFePerTick(int original) {
        // Fail soft if config isn't loaded for some reason.
        try {
            return WariumTacticsServerConfig.SOLAR_FE_PER_TICK.get();
        } catch (Throwable t) {
            // Any failure, such as the config value being unreadable, keeps the original 10.
            return original;
        }
    }
}

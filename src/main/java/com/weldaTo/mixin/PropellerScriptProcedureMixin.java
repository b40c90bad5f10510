/*
 * Rewrites double literals in PropellerScriptProcedure.execute so that each speed coefficient
 * rises by 0.001 and each thrust rises by 1000.0. For example, 0.04 and 9000.0 become 0.041 and
 * 10000.0.
 */
package com.weldaTo.mixin;

import net.mcreator.valkyrienwarium.procedures.PropellerScriptProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = PropellerScriptProcedure.class, remap = false)
public abstract class PropellerScriptProcedureMixin {

    /**
     * Every occurrence of the matched literal in execute is replaced, not only the one this
     * handler's name refers to. original is ignored, so the result is always the fixed value.
     */
    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 0.04),
        remap = false
    )
    private static double wariumtactics$prop2SpeedCoeff(double original) {
        return 0.041;
    }

    /**
     * The 10000.0 returned here comes from a handler call, not a literal in execute, so the
     * 10000.0 handler further down does not rewrite it again.
     */
    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 9000.0),
        remap = false
    )
    private static double wariumtactics$prop2Thrust(double original) {
        return 10000.0;
    }

    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 0.0425),
        remap = false
    )
    private static double wariumtactics$prop3SpeedCoeff(double original) {
        return 0.0435;
    }

    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 9250.0),
        remap = false
    )
    private static double wariumtactics$prop3Thrust(double original) {
        return 10250.0;
    }

    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 0.045),
        remap = false
    )
    private static double wariumtactics$prop4SpeedCoeff(double original) {
        return 0.046;
    }

    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 9500.0),
        remap = false
    )
    private static double wariumtactics$prop4Thrust(double original) {
        return 10500.0;
    }

    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 0.0475),
        remap = false
    )
    private static double wariumtactics$prop5SpeedCoeff(double original) {
        return 0.0485;
    }

    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 9750.0),
        remap = false
    )
    private static double wariumtactics$prop5Thrust(double original) {
        return 10750.0;
    }

    /**
     * 0.05 becomes 0.051, and as with the others, any other 0.05 literal in execute changes too.
     */
    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 0.05),
        remap = false
    )
    private static double wariumtactics$prop6SpeedCoeff(double original) {
        return 0.051;
    }

    /**
     * Only the original 10000.0 literal in execute reaches this handler, which turns it into
     * 11000.0.
     */
    @ModifyConstant(
        method = "execute",
        constant = @Constant(doubleValue = 10000.0),
        remap = false
    )
    private static double wariumtactics$prop6Thrust(double original) {
        return 11000.0;
    }
}

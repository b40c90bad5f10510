/*
 * Replaces every int constant 2 in the light machine gun block fire procedure's execute method
 * with a barrel offset chosen by WariumWeaponBarrelHooks.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.weapon.WariumWeaponBarrelHooks;

import net.mcreator.crustychunks.procedures.LMGFireScriptBlockProcedure;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = LMGFireScriptBlockProcedure.class, remap = false)
public abstract class LMGFireScriptBlockProcedureBarrelLengthMixin {

    @ModifyConstant(method = "execute", constant = @Constant(intValue = 2), remap = false)
    private static int wariumtactics$extendLightMachineGunBarrelLength(int original, LevelAccessor level,
            double x, double y, double z, BlockState state) {
        // The original 2 is passed along with the level, coordinates and block state so the hook
        // can fall back to it; the machine gun procedure uses the same hook.
        return WariumWeaponBarrelHooks.mgBarrelOffsetOrOriginal(original, level, x, y, z, state);
    }
}

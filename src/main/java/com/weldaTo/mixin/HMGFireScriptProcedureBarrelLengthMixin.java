/*
 * Replaces the int constant 2 in the heavy machine gun fire script with the result of
 * WariumWeaponBarrelHooks.mgBarrelOffsetOrOriginal. That method receives the original 2 along with
 * the level, position and block state, and returns either a barrel offset or the original value.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.weapon.WariumWeaponBarrelHooks;

import net.mcreator.crustychunks.procedures.HMGFireScriptProcedure;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the HMG fire script's barrel offset constant (2) with the value
 * supplied by {@link WariumWeaponBarrelHooks}.
 */
@Mixin(value = HMGFireScriptProcedure.class, remap = false)
public abstract class HMGFireScriptProcedureBarrelLengthMixin {

	/**
	 * No ordinal is given, so this applies to each occurrence of 2 in execute.
	 */
	@ModifyConstant(method = "execute", constant = @Constant(intValue = 2), remap = false)
	private static int wariumtactics$extendHeavyMachineGunBarrelLength(
			int original, LevelAccessor level, double x, double y, double z, BlockState state) {
		return WariumWeaponBarrelHooks.mgBarrelOffsetOrOriginal(original, level, x, y, z, state);
	}
}

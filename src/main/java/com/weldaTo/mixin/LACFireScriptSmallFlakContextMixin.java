/*
 * Wraps the LAC fire procedure so each run happens inside a small flak fire context keyed by the
 * firing block's position, pushed at the head of execute and popped at its return. It also sends
 * the round that execute spawns through QuadAutocannonFireSupport instead of the direct world
 * spawn, so code called during the run can read the context.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.SmallFlakAutocannonCompat;
import com.weldaTo.compat.weapon.QuadAutocannonFireSupport;

import net.mcreator.crustychunks.procedures.LACFireScriptProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LACFireScriptProcedure.class, remap = false)
public class LACFireScriptSmallFlakContextMixin {
	@Inject(method = "execute", at = @At("HEAD"), remap = false)
	private static void wariumtactics$pushSmallFlakContext(LevelAccessor world, double x, double y, double z, BlockState blockstate, CallbackInfo ci) {
		// The block position is taken from the procedure's double coordinates, matching the
		// position the procedure fires from.
		if (world instanceof Level level) {
			SmallFlakAutocannonCompat.pushFireContext(level, BlockPos.m_274561_(x, y, z));
		}
	}

	/**
	 * Runs at each return of execute and closes the context opened at the head, so code after the
	 * call no longer sees this block's context.
	 */
	@Inject(method = "execute", at = @At("RETURN"), remap = false)
	private static void wariumtactics$popSmallFlakContext(LevelAccessor world, double x, double y, double z, BlockState blockstate, CallbackInfo ci) {
		SmallFlakAutocannonCompat.popFireContext();
	}

	/** Hands the round's spawn to the quad autocannon, which spreads a wing's volley over its barrel lanes. */
	@Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"), remap = false)
	private static boolean wariumtactics$spawnVolley(ServerLevel level, Entity round) {
		// Its boolean result replaces the result of the redirected spawn call.
		return QuadAutocannonFireSupport.addFreshEntity(level, round);
	}
}

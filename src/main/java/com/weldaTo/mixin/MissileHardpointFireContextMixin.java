/*
 * Brackets the missile hardpoint fire procedure with StrikeSpearLaunchContext. begin runs at the
 * procedure's start with the server level and block position, and end runs at its return, so code
 * called during firing can read that context. Both hooks act only on a ServerLevel, which keeps
 * every begin paired with an end.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.rscamera.StrikeSpearLaunchContext;

import net.mcreator.crustychunks.procedures.MissileHardpointFireProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MissileHardpointFireProcedure.class, remap = false)
public abstract class MissileHardpointFireContextMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void wariumtactics$beginStrikeSpearLaunch(LevelAccessor world, double x, double y, double z,
            BlockState blockState, CallbackInfo ci) {
        if (world instanceof ServerLevel level) {
            // The coordinates are converted to a BlockPos for the context; the procedure itself
            // still receives the raw doubles.
            StrikeSpearLaunchContext.begin(level, BlockPos.m_274561_(x, y, z));
        }
    }

    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void wariumtactics$endStrikeSpearLaunch(LevelAccessor world, double x, double y, double z,
            BlockState blockState, CallbackInfo ci) {
        // RETURN injections run only on normal returns, so an exception inside the procedure skips
        // this end call.
        if (world instanceof ServerLevel) {
            StrikeSpearLaunchContext.end();
        }
    }
}

/*
 * At the head of every small radar tick on a server level, hands the radar's block position and
 * state to the radar snapshot builder.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.radar.ModularRadarSnapshotBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.valkyrienwarium.procedures.SmallRadarTickProcedure", remap = false)
public abstract class SmallRadarTickCacheMixin {

    /**
     * Unlike the radar script mixin, this injection sets no `require = 0`.
     */
    @Inject(
        method = "execute",
        at = @At("HEAD"))
    private static void wariumtactics$rememberMountedRadar(
        LevelAccessor levelAccessor, double x, double y, double z, BlockState blockState, CallbackInfo ci) {
        // Non-server levels return early, so the builder is only fed on the server.
        if (!(levelAccessor instanceof ServerLevel level)) {
            return;
        }
        ModularRadarSnapshotBuilder.rememberSmallRadarIfLinked(level, BlockPos.m_274561_(x, y, z), blockState);
    }
}

/*
 * Watches each large radar tick on the server and passes the position and block state to
 * ModularRadarSnapshotBuilder, which remembers the radar when it is linked. The injection never
 * cancels, so the radar procedure always runs afterwards.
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

@Mixin(targets = "net.mcreator.valkyrienwarium.procedures.LargeRadarTickProcedure", remap = false)
public abstract class ModularRadarCoreTickMixin {

    @Inject(method = "execute", at = @At("HEAD"))
    private static void wariumtactics$rememberLinkedModularRadar(LevelAccessor world, double x, double y, double z,
            BlockState blockstate, CallbackInfo ci) {
        // Accessors that are not a ServerLevel are ignored, because the builder call takes a
        // ServerLevel.
        if (!(world instanceof ServerLevel level)) {
            return;
        }
        ModularRadarSnapshotBuilder.rememberModularRadarIfLinked(level, BlockPos.m_274561_(x, y, z), blockstate);
    }
}

/*
 * The radar script calls into the radar snapshot builder at the head of every run, before any of
 * its own logic. It passes the radar's block position and state so the builder can remember that
 * radar. Two injections cover the two `execute` signatures, and both funnel into one helper that
 * acts only on a server level.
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

/**
 * `targets` is given as a string, so this class compiles without the radar mod's classes on the
 * classpath.
 */
@Mixin(targets = "net.mcreator.valkyrienwarium.procedures.RadarscriptProcedure", remap = false)
public abstract class SmallRadarHudRadarScriptMixin {

    /**
     * `require = 0` lets this injection find no match without failing mixin application, so either
     * signature may be absent.
     */
    @Inject(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/level/block/state/BlockState;)V",
        at = @At("HEAD"),
        require = 0)
    private static void wariumtactics$rememberLinkedSmallRadarLegacy(
        LevelAccessor levelAccessor, double x, double y, double z, BlockState blockState, CallbackInfo ci) {
        wariumtactics$rememberLinkedSmallRadar(levelAccessor, x, y, z, blockState);
    }

    @Inject(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/level/block/state/BlockState;DDDD)V",
        at = @At("HEAD"),
        require = 0)
    private static void wariumtactics$rememberLinkedSmallRadarCurrent(
        LevelAccessor levelAccessor,
        double x,
        double y,
        double z,
        BlockState blockState,
        double linkedX,
        double linkedY,
        double linkedZ,
        double radarMaxRange,
        CallbackInfo ci) {
        // The linked coordinates and maximum range are ignored. Only the radar's own position and
        // state are forwarded.
        wariumtactics$rememberLinkedSmallRadar(levelAccessor, x, y, z, blockState);
    }

    private static void wariumtactics$rememberLinkedSmallRadar(
        LevelAccessor levelAccessor, double x, double y, double z, BlockState blockState) {
        // Client levels and any other non-server `LevelAccessor` return here, so only the server
        // feeds the builder.
        if (!(levelAccessor instanceof ServerLevel level)) {
            return;
        }
        // The double coordinates are converted to a block position before being handed over.
        ModularRadarSnapshotBuilder.rememberSmallRadarIfLinked(
            level, BlockPos.m_274561_(x, y, z), blockState);
    }
}

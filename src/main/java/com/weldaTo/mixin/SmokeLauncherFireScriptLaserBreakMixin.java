/*
 * Just before the smoke launcher script runs, checks on the server whether the launcher at the
 * given position is ready to fire. If it is, it tells the laser designation events that a smoke
 * launch happened at that position.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.laserdesignator.LaserDesignationServerEvents;

import net.mcreator.crustychunks.procedures.SmokeLauncherFireScriptProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SmokeLauncherFireScriptProcedure.class, remap = false)
public class SmokeLauncherFireScriptLaserBreakMixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/level/block/state/BlockState;)V", at = @At("HEAD"), remap = false)
    private static void wt$breakLaserPaintOnSmokeLaunch(LevelAccessor levelAccessor, double x, double y, double z, BlockState blockState, CallbackInfo ci) {
        // `m_5776_` is the client-side check, so client levels and non-`Level` accessors do
        // nothing.
        if (!(levelAccessor instanceof Level world) || world.m_5776_()) {
            return;
        }
        BlockPos laserPos = BlockPos.m_274561_(x, y, z);
        // The launcher's cooldown and ammo live in its block entity's persistent data.
        BlockEntity launcherBe = world.m_7702_(laserPos);
        if (launcherBe == null) {
            return;
        }
        // Only react when the launcher is actually about to fire.
        double cooldown = launcherBe.getPersistentData().m_128459_("Cooldown");
        double ammo = launcherBe.getPersistentData().m_128459_("Ammo");
        // Proceeds only when cooldown is below 1 and ammo is at least 1. For example, cooldown 0.5
        // with ammo 3 continues, while cooldown 2 or ammo 0 returns. Missing keys read as 0, so a
        // launcher with no `Ammo` entry never notifies.
        if (!(cooldown < 1.0) || !(ammo >= 1.0)) {
            return;
        }
        // The launcher's own position is passed as the location where laser paint should be
        // broken.
        LaserDesignationServerEvents.smokeLauncherFired(world, laserPos);
    }
}

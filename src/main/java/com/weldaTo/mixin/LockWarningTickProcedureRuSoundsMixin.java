/*
 * Hooks the lock warning tick so every call first records a warning tick with
 * MissileWarningHudService. When AwsRuSoundController reports RU mode for that position, it runs
 * executeRu and cancels the original procedure. Otherwise the original runs as before.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.aws.AwsRuSoundController;
import com.weldaTo.compat.aws.MissileWarningHudService;

import net.mcreator.valkyrienwarium.procedures.LockWarningTickProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LockWarningTickProcedure.class, remap = false)
public abstract class LockWarningTickProcedureRuSoundsMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wariumtactics$useRuSounds(LevelAccessor world, double x, double y, double z, CallbackInfo ci) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        // Recording comes before the mode check, so the HUD service sees ticks in both modes.
        MissileWarningHudService.recordWarningTick(world, pos);

        if (!AwsRuSoundController.isRuMode(world, pos)) {
            return;
        }

        AwsRuSoundController.executeRu(world, x, y, z);
        ci.cancel();
    }
}

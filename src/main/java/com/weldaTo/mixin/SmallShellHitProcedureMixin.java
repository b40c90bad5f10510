/*
 * Small-shell impacts go first to custom flak-burst handling, and its boolean result decides
 * whether the stock hit procedure still runs.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.SmallFlakBurstSupport;

import net.mcreator.crustychunks.procedures.SmallShellHitProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在 CrustyChunks 的 {@link SmallShellHitProcedure#execute} 开头交给
 * {@link SmallFlakBurstSupport#handleImpact} 处理；若其已处理，则 {@code ci.cancel()} 掉原版逻辑。
 */
@Mixin(value = SmallShellHitProcedure.class, remap = false)
public class SmallShellHitProcedureMixin {

    /**
     * All five arguments pass through unchanged, including a possibly null entity. A false result
     * lets execute run as normal, so impacts the support does not claim keep their original
     * effect.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wariumtactics$handleCustomSmallFlak(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (SmallFlakBurstSupport.handleImpact(world, x, y, z, entity)) {
            ci.cancel();
        }
    }
}

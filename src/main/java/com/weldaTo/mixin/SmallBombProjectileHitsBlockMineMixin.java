/*
 * Lets a mine-cluster small bomb place a mine where it lands instead of running CrustyChunks'
 * block-hit procedure.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.MineClusterSupport;

import net.mcreator.crustychunks.procedures.SmallBombProjectileHitsBlockProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SmallBombProjectileHitsBlockProcedure.class, remap = false)
public abstract class SmallBombProjectileHitsBlockMineMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wariumtactics$placeMineInsteadOfExploding(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Outside a ServerLevel, with no entity, or for a bomb that MineClusterSupport does not
        // mark as a mine cluster, the original procedure runs unchanged.
        if (!(world instanceof ServerLevel level) || entity == null || !MineClusterSupport.isMineCluster(entity)) {
            return;
        }
        // If placement fails, the original hit logic still runs. On success, m_146870_ is called
        // on the bomb before cancelling.
        if (MineClusterSupport.tryPlaceNearEntity(level, entity)) {
            entity.m_146870_();
            ci.cancel();
        }
    }
}

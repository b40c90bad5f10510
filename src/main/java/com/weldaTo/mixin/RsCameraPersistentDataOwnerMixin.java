/*
 * Records which block entity owns each persistent-data tag at the moment that tag is handed out.
 * This lets a later write on the bare tag be traced back to its block entity.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.rscamera.RsCameraPersistentDataOwners;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Записываем CompoundTag → BlockEntity сразу при получении persistent data,
 * чтобы последующие CompoundTag.putDouble(...) можно было маппить к камере.
 */
@Mixin(BlockEntity.class)
public abstract class RsCameraPersistentDataOwnerMixin {
    @Inject(method = "getPersistentData()Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"), remap = false)
    private void rs$recordOwner(org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag != null) {
            // Records on every call, so a tag is mapped again whenever its persistent data is
            // requested.
            RsCameraPersistentDataOwners.record((BlockEntity) (Object) this, tag);
        }
    }
}

package com.weldaTo.mixin;

import com.weldaTo.compat.rscamera.RsCameraPersistentDataOwners;
import com.weldaTo.compat.rscamera.RsCameraWeaponAimBridge;
import com.weldaTo.compat.rscamera.RsCameraWeaponAimWriteGuard;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Глобальный guard для CompoundTag.putDouble. Запись X/Z/Pitch в persistent data
 * блока, камера которого заблокирована связью с оружием, отменяется, если запись
 * не разрешена явно через RsCameraWeaponAimWriteGuard.
 */
@Mixin(CompoundTag.class)
public abstract class RsCameraCompoundTagWriteGuardMixin {
    /**
     * Runs for every putDouble on any tag, so the cheapest checks come first: the allow flag, then
     * the key name, then the owner lookup.
     */
    @Inject(method = "putDouble", at = @At("HEAD"), cancellable = true)
    private void rs$guardAimWrites(String key, double value, CallbackInfo ci) {
        if (RsCameraWeaponAimWriteGuard.isAllow()) return;
        if (!"Pitch".equals(key) && !"X".equals(key) && !"Z".equals(key)) return;
        CompoundTag self = (CompoundTag) (Object) this;
        BlockEntity be = RsCameraPersistentDataOwners.getOwner(self);
        // Tags never recorded as block-entity persistent data pass through untouched.
        if (be == null) return;
        Level level = be.m_58904_();
        // Writes without a server level are never blocked.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Блокируем запись только для камер, заблокированных связью с оружием.
        if (RsCameraWeaponAimBridge.isWeaponCameraLocked(serverLevel, be.m_58899_())) {
            ci.cancel();
        }
    }
}

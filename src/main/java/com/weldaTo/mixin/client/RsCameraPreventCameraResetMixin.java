/*
 * Minecraft.setCameraEntity is guarded during an RS or TV remote view: a request to switch to any
 * entity other than the current remote camera is cancelled. If the level, the RS id or the remote
 * entity is missing, the request goes through unchanged.
 */
package com.weldaTo.mixin.client;

import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.tvmissile.TvMissileClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class RsCameraPreventCameraResetMixin {

    /**
     * Keeps the client's camera entity on the remote camera while a remote camera session is active.
     */
    @Inject(method = "setCameraEntity(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void wariumtactics$rs$blockCameraReset(Entity newCameraEntity, CallbackInfo ci) {
        if (!RsCameraClientState.isViewing() && !TvMissileClientState.isViewing()) {
            return;
        }

        Minecraft mc = (Minecraft) (Object) this;
        if (mc.f_91073_ == null) {
            return;
        }

        final Entity desired;
        // The TV view takes precedence; for RS, a negative id means there is no camera to protect,
        // so the switch is allowed.
        if (TvMissileClientState.isViewing()) {
            desired = TvMissileClientState.getOrCreateCameraEntity(mc);
        } else {
            int desiredId = RsCameraClientState.getCameraEntityId();
            if (desiredId < 0) {
                return;
            }
            desired = mc.f_91073_.m_6815_(desiredId);
        }
        if (desired == null) {
            return;
        }

        // Never allow a switch to the local player (or any other entity) mid-session.
        if (newCameraEntity != desired) {
            // Only a different target is cancelled; a call that sets the remote entity itself
            // proceeds normally.
            ci.cancel();
        }
    }
}

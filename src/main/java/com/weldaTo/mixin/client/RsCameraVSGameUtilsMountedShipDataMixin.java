/*
 * The static Valkyrien Skies getShipMountedToData is intercepted at its head. During an RS or TV
 * remote view, a lookup for the local player returns the remote camera entity's mount data
 * instead. For TV, the remote camera is whatever getCameraEntity returns, which another mixin in
 * this package points at the TV camera entity; for RS, it is the entity with the stored id.
 * Lookups for other entities, or when the client, player or level is missing, run unchanged.
 */
package com.weldaTo.mixin.client;

import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.tvmissile.TvMissileClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;

@Mixin(value = VSGameUtilsKt.class, remap = false)
public abstract class RsCameraVSGameUtilsMountedShipDataMixin {

    @Inject(
            method = "getShipMountedToData(Lnet/minecraft/world/entity/Entity;Ljava/lang/Float;)Lorg/valkyrienskies/mod/common/entity/ShipMountedToData;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private static void wariumtactics$rsCameraUseRemoteCameraMountedData(Entity entity,
                                                                         Float partialTick,
                                                                         CallbackInfoReturnable<ShipMountedToData> cir) {
        boolean rsViewing = RsCameraClientState.isViewing();
        boolean tvViewing = TvMissileClientState.isViewing();
        if (!rsViewing && !tvViewing) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        // Only the local player's lookup is replaced with the remote camera's; other entities keep VS behavior.
        if (entity != mc.f_91074_) {
            return;
        }

        final Entity remoteCamera;
        if (tvViewing) {
            remoteCamera = mc.m_91288_();
        } else {
            int cameraId = RsCameraClientState.getCameraEntityId();
            if (cameraId < 0) {
                return;
            }
            remoteCamera = mc.f_91073_.m_6815_(cameraId);
        }
        // Skipping when the remote camera is the player prevents the nested call below from
        // re-entering this handler with the player and recursing without end.
        if (remoteCamera == null || remoteCamera == mc.f_91074_) {
            return;
        }

        // The nested call passes through this injector again, but the non-player entity makes it
        // return early, so the real VS lookup runs.
        cir.setReturnValue(VSGameUtilsKt.getShipMountedToData(remoteCamera, partialTick));
    }
}

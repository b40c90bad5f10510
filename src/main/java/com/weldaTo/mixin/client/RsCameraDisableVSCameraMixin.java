/*
 * While an RS remote camera or a TV missile view is active, the two Valkyrien Skies lookups made
 * inside Camera.tick are redirected so the camera acts as if it is neither dragged by a ship nor
 * mounted on one. Both redirects read the same two static viewing flags on every call. When
 * neither view is active, each one delegates to the original call unchanged. require = 0 lets the
 * mixin apply without error when tick no longer contains either call.
 */
package com.weldaTo.mixin.client;

import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.tvmissile.TvMissileClientState;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;
import org.valkyrienskies.mod.common.util.EntityDraggingInformation;

/**
 * Priority 50 is below the Mixin default of 1000, so these redirects are applied before
 * default-priority mixins on Camera.
 */
@Mixin(value = Camera.class, priority = 50)
public abstract class RsCameraDisableVSCameraMixin {

    @Redirect(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/valkyrienskies/mod/common/util/EntityDraggingInformation;isEntityBeingDraggedByAShip()Z",
                    remap = false
            ),
            require = 0
    )
    private boolean rs$disableDraggedCamera(EntityDraggingInformation info) {
        // While a remote (RS/TV) camera is viewed, report "not dragged" so VS leaves the camera alone.
        if (RsCameraClientState.isViewing() || TvMissileClientState.isViewing()) {
            return false;
        }
        // Outside a remote view the original method is called on the same info object, so tick
        // sees the normal VS result.
        return info.isEntityBeingDraggedByAShip();
    }

    // While a remote camera is viewed, report no mounted-ship data so VS skips its mounted camera handling.
    @Redirect(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/valkyrienskies/mod/common/VSGameUtilsKt;getShipMountedToData(Lnet/minecraft/world/entity/Entity;Ljava/lang/Float;)Lorg/valkyrienskies/mod/common/entity/ShipMountedToData;",
                    remap = false
            ),
            require = 0
    )
    private ShipMountedToData rs$disableMountedShipData(Entity entity,
                                                        Float partialTick) {
        if (RsCameraClientState.isViewing() || TvMissileClientState.isViewing()) {
            // Null is handed back to tick in place of mount data; because the flags are checked on
            // every call, the real lookup resumes as soon as the session ends.
            return null;
        }
        return VSGameUtilsKt.getShipMountedToData(entity, partialTick);
    }
}

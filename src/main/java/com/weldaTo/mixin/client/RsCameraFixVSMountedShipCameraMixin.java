package com.weldaTo.mixin.client;

import com.weldaTo.compat.rscamera.RsCameraClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;

@Pseudo
@Mixin(targets = "org.valkyrienskies.mod.mixin.client.renderer.MixinGameRenderer", remap = false, priority = 50)
public abstract class RsCameraFixVSMountedShipCameraMixin {

    // During VS ship-mounted rendering, the camera is set up from the mount data of the passed entity.
    // For remote cameras we want the camera entity's own mount data instead.
    @Redirect(
            method = "setupCameraWithMountedShip(Lnet/minecraft/client/renderer/LevelRenderer;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/phys/Vec3;Lorg/joml/Matrix4f;Lcom/llamalad7/mixinextras/injector/wrapoperation/Operation;FJLcom/mojang/blaze3d/vertex/PoseStack;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/valkyrienskies/mod/common/VSGameUtilsKt;getShipMountedToData(Lnet/minecraft/world/entity/Entity;Ljava/lang/Float;)Lorg/valkyrienskies/mod/common/entity/ShipMountedToData;",
                    remap = false
            ),
            require = 0
    )
    private ShipMountedToData rs$useCameraEntityForMountedShipData(Entity entity, Float partialTick) {
        // Use the camera entity's mount data; report none if the camera is the passed entity itself.
        if (RsCameraClientState.isViewing()) {
            Minecraft mc = Minecraft.m_91087_();
            // A null Minecraft instance leaves cam null, and the method then reports no mount
            // data.
            Entity cam = mc == null ? null : mc.m_91288_();
            if (cam != null && cam != entity) {
                return VSGameUtilsKt.getShipMountedToData(cam, partialTick);
            }
            return null;
        }
        // TV missile views are not checked here, so they keep the passed entity's lookup.
        return VSGameUtilsKt.getShipMountedToData(entity, partialTick);
    }

}

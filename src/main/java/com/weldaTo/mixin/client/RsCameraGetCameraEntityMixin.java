/*
 * At the head of Minecraft.getCameraEntity during an RS or TV remote view, the result is replaced
 * with the TV camera entity or with the RS entity found by id in the client level. Whenever no
 * replacement is found, the original method runs as usual.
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

@Mixin(Minecraft.class)
@SuppressWarnings({"ConstantConditions", "target"})
public abstract class RsCameraGetCameraEntityMixin {
    @Inject(method = "getCameraEntity()Lnet/minecraft/world/entity/Entity;", at = @At("HEAD"), cancellable = true)
    private void wariumtactics$rsCameraOverrideCameraEntity(CallbackInfoReturnable<Entity> cir) {
        if (!RsCameraClientState.isViewing() && !TvMissileClientState.isViewing()) {
            return;
        }
        // Casting through Object is the usual Mixin way to reach the target instance, because the
        // mixin class is not a Minecraft subtype.
        Minecraft mc = (Minecraft) (Object) this;
        if (mc.f_91073_ == null) {
            return;
        }
        // The TV view takes precedence; if its entity is null, the method returns without trying
        // the RS id.
        if (TvMissileClientState.isViewing()) {
            Entity e = TvMissileClientState.getOrCreateCameraEntity(mc);
            if (e != null) {
                cir.setReturnValue(e);
            }
            return;
        }
        int id = RsCameraClientState.getCameraEntityId();
        if (id < 0) {
            return;
        }
        Entity e = mc.f_91073_.m_6815_(id);
        if (e != null) {
            cir.setReturnValue(e);
        }
    }
}

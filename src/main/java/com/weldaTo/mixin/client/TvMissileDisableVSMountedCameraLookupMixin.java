package com.weldaTo.mixin.client;

import com.weldaTo.compat.tvmissile.TvMissileClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;

/**
 * Cancels Valkyrien Skies' mounted-ship lookup for the local player while the client is viewing
 * through the TV missile (the lookup returns null in that case).
 */
@Mixin(value = VSGameUtilsKt.class, remap = false)
public abstract class TvMissileDisableVSMountedCameraLookupMixin {

    /**
     * require = 0 lets the game load even if this VS method signature is not found; the view then
     * simply keeps VS's mounted frame.
     */
    @Inject(method = "getShipMountedToData(Lnet/minecraft/world/entity/Entity;Ljava/lang/Float;)Lorg/valkyrienskies/mod/common/entity/ShipMountedToData;",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private static void wariumtactics$disableMountedFrameForTvView(Entity entity, Float partialTick, CallbackInfoReturnable<ShipMountedToData> cir) {
        // Outside the TV missile view the original lookup runs untouched.
        if (!TvMissileClientState.isViewing()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        // Only the client's own player entity is affected; every other entity still gets its real
        // mount data.
        if (entity != mc.f_91074_) return;

        // Skip VS's mounted frame projection for the missile-as-camera view.
        cir.setReturnValue(null);
    }
}

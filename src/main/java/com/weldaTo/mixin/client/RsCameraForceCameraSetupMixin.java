/*
 * At the end of every Camera.setup call during an RS or TV remote view, the camera's entity, eye
 * position and rotation are overwritten with the remote camera entity's. This replaces whatever
 * setup had computed. The remote entity comes from the TV missile state when that view is active,
 * and otherwise from the RS camera entity id looked up in the client level. When the
 * valkyrienskies mod is loaded, the RS eye position is first converted to world render
 * coordinates; the TV position is used as given. Nothing changes when no view is active or no
 * remote entity is found.
 */
package com.weldaTo.mixin.client;

import com.weldaTo.compat.client.ValkyrienSkiesClientHelper;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.tvmissile.TvMissileClientState;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class RsCameraForceCameraSetupMixin {

    @Shadow private Entity f_90551_;
    @Shadow private Vec3 f_90552_;
    @Shadow private float f_90557_;      // xRot
    @Shadow private float f_90558_;      // yRot

    @Shadow public abstract void m_90572_(float yaw, float pitch);

    @Shadow protected abstract void m_90581_(Vec3 pos);

    /**
     * The TV view takes precedence when both flags are set; a missing client or level, or a
     * negative RS id, yields null.
     */
    @Unique
    private static Entity rs$getRemoteCamEntity() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) {
            return null;
        }
        if (TvMissileClientState.isViewing()) {
            return TvMissileClientState.getOrCreateCameraEntity(mc);
        }
        int id = RsCameraClientState.getCameraEntityId();
        if (id < 0) {
            return null;
        }
        // The lookup may still return null, which the caller treats as having no remote camera and
        // leaves the camera untouched.
        return mc.f_91073_.m_6815_(id);
    }

    /**
     * Force camera eye/orientation fields at the end of setup().
     */
    @Inject(
            method = "setup(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V",
            at = @At("TAIL")
    )
    private void rs$forceSetup(BlockGetter level, Entity ignored, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // Either session type takes over the camera, so the method returns early only when both
        // are inactive.
        if (!RsCameraClientState.isViewing() && !TvMissileClientState.isViewing()) {
            return;
        }

        Entity remote = rs$getRemoteCamEntity();
        if (remote == null) {
            return;
        }

        // Keep the camera's entity consistent with the remote camera.
        this.f_90551_ = remote;

        // Position is the render-world eye position.
        Vec3 eyeSY = remote.m_20299_(partialTick);
        // eyeW starts as the untransformed eye, so it remains the fallback whenever VS is absent
        // or the conversion fails.
        Vec3 eyeW = eyeSY;
        // Any Throwable from the VS conversion, including linkage errors, is caught here so setup
        // never fails because of it.
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.f_91073_ != null) {
                // The helper is called only when the valkyrienskies mod is loaded, so installs
                // without VS keep the raw eye position.
                if (ModList.get().isLoaded("valkyrienskies")) {
                    if (TvMissileClientState.isViewing()) {
                        // TV missile already supplies world-space eye positions; avoid double transform.
                        eyeW = eyeSY;
                    } else {
                        eyeW = ValkyrienSkiesClientHelper.toWorldRenderCoordinates(mc.f_91073_, eyeSY);
                    }
                }
            }
        } catch (Throwable ignoredVs) {
            // keep the untransformed eye position
        }
        this.m_90581_(eyeW);

        // Force absolute detached orientation via core getters.
        float yaw = remote.m_146908_();
        float pitch = remote.m_146909_();
        // Force the vanilla rotation fields as well.
        this.f_90558_ = yaw;   // yRot
        this.f_90557_ = pitch; // xRot
        // The shadowed rotation fields are written directly and then m_90572_ is called with the
        // same values, so the raw fields and anything m_90572_ updates all match the remote
        // entity.
        this.m_90572_(yaw, pitch);
    }

}

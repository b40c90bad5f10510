/*
 * The GameRenderer post-processing shader is controlled while a camera-style view is active: an RS
 * camera, designator scoping, a TV missile view or the TV disconnect static. checkEntityPostEffect
 * is taken over to choose and load one of four shaders, and shutdownEffect is blocked during such
 * views so other callers cannot clear it. The mixin's own calls get past that block through a flag
 * set around them. When no such view is active, a shader this mixin loaded earlier is shut down
 * and its record cleared.
 */
package com.weldaTo.mixin.client;

import com.weldaTo.compat.laserdesignator.SoflamHudClient;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.tvmissile.TvMissileClientState;
import com.weldaTo.weldaTo;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class RsCameraPostEffectMixin {

    private static final ResourceLocation SCAN_PINCUSHION = new ResourceLocation("minecraft", "shaders/post/scan_pincushion.json");
    private static final ResourceLocation GREEN_TV = new ResourceLocation("wariumtactics", "shaders/post/rs_green_tv.json");
    private static final ResourceLocation TV_MISSILE_BITS_PINCUSHION = new ResourceLocation("wariumtactics", "shaders/post/tv_missile_bits_pincushion.json");
    private static final ResourceLocation TV_STATIC_PINCUSHION = new ResourceLocation("wariumtactics", "shaders/post/tv_static_pincushion.json");

    @Shadow
    public abstract void m_109128_(ResourceLocation shader); // loadEffect

    @Shadow
    public abstract void m_109086_(); // shutdownEffect

    /**
     * This holds the shader this mixin last loaded, or null. Comparing it with the desired shader
     * means a shader is loaded only when the choice changes.
     */
    @Unique private static ResourceLocation rs$lastAppliedEffect;
    /**
     * This is true only inside the try blocks below, which lets calls made by this mixin pass the
     * shutdownEffect guard. The finally blocks reset it even when the call throws.
     */
    @Unique private static boolean rs$allowEffectShutdown;

    @Inject(method = "shutdownEffect()V", at = @At("HEAD"), cancellable = true)
    private void wariumtactics$rs$keepCameraPostFxAlive(CallbackInfo ci) {
        if (!rs$allowEffectShutdown && rs$isCameraPostFxActive()) {
            ci.cancel();
        }
    }

    @Inject(
            method = "checkEntityPostEffect(Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void wariumtactics$rs$applyPostFxWhenViewing(Entity entity, CallbackInfo ci) {
        if (!rs$isCameraPostFxActive()) {
            // Only an effect this mixin applied is shut down. If none was recorded, the method is
            // not cancelled and vanilla handles the entity itself.
            if (rs$lastAppliedEffect != null) {
                try {
                    rs$allowEffectShutdown = true;
                    m_109086_();
                } catch (Throwable t) {
                    weldaTo.LOGGER.warn("Failed to clear camera post shader {}", rs$lastAppliedEffect, t);
                } finally {
                    rs$allowEffectShutdown = false;
                }
            }
            // The record is cleared even when shutdown threw, so the shutdown is not retried on
            // every call.
            rs$lastAppliedEffect = null;
            return;
        }

        boolean tvMissileStatic = TvMissileClientState.isDisconnectStaticActive();
        boolean tvMissileViewing = TvMissileClientState.isViewing();
        // Precedence runs: disconnect static, then the TV view, then RS night vision (green) or
        // the default scan shader. Scoping alone falls through to the night-vision check.
        ResourceLocation desired = tvMissileStatic
            ? TV_STATIC_PINCUSHION
            : tvMissileViewing
                ? TV_MISSILE_BITS_PINCUSHION
                : (RsCameraClientState.isNightVisionEnabled() ? GREEN_TV : SCAN_PINCUSHION);

        // Cancel the vanilla entity post effect so we control which shader loads.
        ci.cancel();

        // When the desired shader matches the last one applied, vanilla stays cancelled and
        // nothing is reloaded.
        if (desired.equals(rs$lastAppliedEffect)) {
            return;
        }

        try {
            rs$allowEffectShutdown = true;
            // loadEffect() replaces any prior effect itself.
            m_109128_(desired);
            // This is recorded only after a successful load, so a failed load is tried again on
            // the next call.
            rs$lastAppliedEffect = desired;
        } catch (Throwable t) {
            // If post shader loading fails (e.g. removed resource), do NOT crash the client.
            weldaTo.LOGGER.warn("Failed to apply RS camera post shader {}", desired, t);
        } finally {
            rs$allowEffectShutdown = false;
        }
    }

    @Unique
    private static boolean rs$isCameraPostFxActive() {
        return RsCameraClientState.isViewing() || SoflamHudClient.isScoping() || TvMissileClientState.isViewing()
            || TvMissileClientState.isDisconnectStaticActive();
    }
}

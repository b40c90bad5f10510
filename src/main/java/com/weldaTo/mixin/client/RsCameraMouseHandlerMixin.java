/*
 * During an RS or TV remote view, MouseHandler.turnPlayer is intercepted. The accumulated mouse
 * movement is consumed and converted into yaw and pitch deltas for the remote camera state instead
 * of turning the player. The original method is cancelled on every path once a view is active, so
 * the player's own rotation stays fixed while viewing.
 */
package com.weldaTo.mixin.client;

import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.tvmissile.TvMissileClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class RsCameraMouseHandlerMixin {
    @Shadow private double f_91516_; // accumulatedDX
    @Shadow private double f_91517_; // accumulatedDY

    @Inject(method = "turnPlayer", at = @At("HEAD"), cancellable = true)
    private void wariumtactics$rsCameraTurnPlayer(CallbackInfo ci) {
        if (!RsCameraClientState.isViewing() && !TvMissileClientState.isViewing()) {
            return;
        }

        // Swallow player rotation for remote camera sessions (RS or TV).
        // The deltas are passed to the remote camera state instead.
        double dx = f_91516_;
        double dy = f_91517_;
        // The accumulators are zeroed before any early return, so the movement is discarded even
        // when no player exists and is not applied to the player later.
        f_91516_ = 0.0;
        f_91517_ = 0.0;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            ci.cancel();
            return;
        }

        // Mirror MouseHandler.turnPlayer sensitivity-to-degrees conversion, without rotating the player.
        double sens = mc.f_91066_.m_231964_().m_231551_(); // sensitivity
        double f = sens * 0.6 + 0.2;
        // With sensitivity 0.5, f = 0.5 and mult = 0.125 × 8 = 1.0, so a dx of 10 gives 1.5
        // degrees of yaw.
        double mult = (f * f * f) * 8.0;

        double yawDeltaDeg = dx * mult * 0.15;
        double pitchDeltaDeg = -dy * mult * 0.15;

        if (RsCameraClientState.isViewing() && RsCameraClientState.isZoomed()) {
            // Zoomed RS views scale both deltas to one third; TV views are never scaled here.
            yawDeltaDeg *= (1.0 / 3.0);
            pitchDeltaDeg *= (1.0 / 3.0);
        }

        // invertMouse flips vertical movement
        if (mc.f_91066_.m_231820_().m_231551_()) {
            pitchDeltaDeg = -pitchDeltaDeg;
        }

        // The TV view takes precedence, so when both flags are set only the TV state receives the
        // deltas.
        if (TvMissileClientState.isViewing()) {
            TvMissileClientState.applyMouseDelta((float) yawDeltaDeg, (float) pitchDeltaDeg);
        } else {
            RsCameraClientState.applyMouseDelta((float) yawDeltaDeg, (float) pitchDeltaDeg);
        }

        ci.cancel();
    }
}

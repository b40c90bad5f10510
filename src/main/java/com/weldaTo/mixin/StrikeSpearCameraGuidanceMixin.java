package com.weldaTo.mixin;

import com.weldaTo.compat.rscamera.RsCameraAimLinkSavedData;
import com.weldaTo.compat.rscamera.RsCameraAimState;
import com.weldaTo.compat.rscamera.RsCameraBlockEntity;
import com.weldaTo.compat.rscamera.RsCameraViewState;
import com.weldaTo.compat.rscamera.RsCameraWeaponAimBridge;

import java.util.Map;
import java.util.UUID;

import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mid-flight course correction for {@link StrikeSpearProjectileEntity}. When the launcher the
 * projectile came from is linked to an RS camera that has the remote weapons computer and laser
 * designator upgrades, and a player is currently viewing through that camera, the projectile is
 * steered toward the camera's look direction computed by
 * {@link RsCameraWeaponAimBridge#computeLookWorldFromCamera}.
 *
 * <p>Runs at the TAIL of {@code tick()}. Speed is preserved: the velocity is rotated toward the
 * camera ray by at most {@link #MAX_TURN_DEG_PER_TICK} degrees and then blended with the current
 * velocity using {@link #STEER_SMOOTH}. Projectiles without a linked, viewed camera are left
 * untouched.
 */
@Mixin(value = StrikeSpearProjectileEntity.class, remap = false)
public abstract class StrikeSpearCameraGuidanceMixin {

    /** Per-tick maximum turn rate in degrees. */
    private static final double MAX_TURN_DEG_PER_TICK = 7.5;

    /**
     * Blend factor from the current velocity toward the steered velocity each tick.
     * 0 = no change, 1 = full snap.
     */
    private static final double STEER_SMOOTH = 0.45;

    private static final double EPSILON = 1.0E-6;

    /**
     * This runs at TAIL, after the entity's own tick, so the new velocity takes effect on the next
     * movement step.
     */
    @Inject(method = "m_8119_()V", at = @At("TAIL"), remap = false)
    private void wt_cameraGuidanceTick(CallbackInfo ci) {
        StrikeSpearProjectileEntity self = (StrikeSpearProjectileEntity) (Object) this;
        Level raw = self.m_9236_();
        // Guidance runs only on a ServerLevel.
        if (raw.f_46443_ || !(raw instanceof ServerLevel level)) {
            return;
        }

        CameraGuidanceTarget target = findCameraGuidanceTarget(level, self);
        if (target == null) return;

        Vec3 vel = self.m_20184_();
        double speed = vel.m_82553_();
        // Below 0.05 blocks per tick the projectile is left alone.
        if (speed < 0.05) return;

        Vec3 desired;
        // If the bridge throws, guidance is skipped for this tick only.
        try {
            desired =
                RsCameraWeaponAimBridge.computeLookWorldFromCamera(
                    level, target.cameraPos(), RsCameraAimState.getYaw(target.playerId()),
                    RsCameraAimState.getPitch(target.playerId()));
        } catch (Throwable ignored) {
            return;
        }
        // A zero-length look vector cannot be normalized.
        if (desired.m_82556_() < EPSILON) return;
        desired = desired.m_82541_();

        Vec3 curDir = vel.m_82541_();
        // Rounding can push the dot product slightly past ±1, and acos would then return NaN.
        double dot = Mth.m_14008_(curDir.m_82526_(desired), -1.0, 1.0);
        double angle = Math.acos(dot);
        if (angle < 1.0E-4) return; // already aligned

        double maxAngle = Math.toRadians(MAX_TURN_DEG_PER_TICK);
        // The turn is capped at 7.5 degrees, about 0.131 radians, per tick.
        double useAngle = Math.min(angle, maxAngle);

        // Rotate curDir toward desired by useAngle around the cross axis (Rodrigues).
        // The cross product is degenerate when the two directions are opposite.
        Vec3 axis = curDir.m_82537_(desired);
        double axisSq = axis.m_82556_();
        Vec3 rotatedDir;
        // When the directions are exactly opposite, any axis perpendicular to the current
        // direction is used, so the turn cap still applies.
        if (axisSq < 1.0E-8) {
            // Opposite directions: turn around a perpendicular axis.
            axis = curDir.m_82537_(new Vec3(0.0, 1.0, 0.0));
            if (axis.m_82556_() < 1.0E-8) axis = curDir.m_82537_(new Vec3(1.0, 0.0, 0.0));
            rotatedDir = rodriguesRotate(curDir, axis.m_82541_(), useAngle).m_82541_();
        } else {
            axis = axis.m_82541_();
            // Re-normalizing removes rounding drift before scaling by speed.
            rotatedDir = rodriguesRotate(curDir, axis, useAngle).m_82541_();
        }

        // Blending two equal-length vectors shortens the result. At a 7.5 degree gap about 0.2% of
        // speed is lost per tick.
        Vec3 newVel = vel.m_165921_(rotatedDir.m_82490_(speed), STEER_SMOOTH);
        applyVelocityAndRotation(self, newVel);
    }

    /** Snapshot of the camera we steer this tick off of. */
    private record CameraGuidanceTarget(UUID playerId, BlockPos cameraPos) {}

    /**
     * The first viewing entry for the bound camera wins. With several viewers, the iteration order
     * decides whose yaw and pitch steer the projectile.
     */
    private static CameraGuidanceTarget findCameraGuidanceTarget(ServerLevel level, Entity projectile) {
        BlockPos launcherPos = readLauncherPos(projectile);
        if (launcherPos == null) return null;

        BlockPos bound;
        try {
            bound = RsCameraAimLinkSavedData.get(level).getCameraForWeapon(launcherPos);
        } catch (Throwable ignored) {
            return null;
        }
        if (bound == null) return null;

        var camBe = level.m_7702_(bound);
        if (!(camBe instanceof RsCameraBlockEntity cam)) return null;
        // Both upgrades are required. A camera with only one of them gives no guidance.
        if (!cam.hasRemoteWeaponsComputerUpgrade() || !cam.hasLaserDesignatorUpgrade()) return null;

        for (Map.Entry<UUID, RsCameraViewState.Entry> e : RsCameraViewState.getViewingEntries()) {
            RsCameraViewState.Entry ent = e.getValue();
            if (ent == null) continue;
            // Views of the same position in another dimension do not count.
            if (!ent.cameraDim().equals(level.m_46472_())) continue;
            if (!ent.cameraPos().equals(bound)) continue;
            ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(e.getKey());
            // Entries whose player is not online on this server are skipped.
            if (sp == null) continue;
            return new CameraGuidanceTarget(e.getKey(), bound);
        }
        return null;
    }

    private static BlockPos readLauncherPos(Entity e) {
        try {
            CompoundTag tag = e.getPersistentData();
            // All three of LX, LY and LZ must be present. Otherwise the projectile has no launcher
            // and is never guided.
            if (!tag.m_128441_("LX") || !tag.m_128441_("LY") || !tag.m_128441_("LZ")) return null;
            return BlockPos.m_274561_(tag.m_128459_("LX"), tag.m_128459_("LY"), tag.m_128459_("LZ"));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Rotate {@code v} around unit {@code axis} by {@code theta} radians (Rodrigues formula). */
    private static Vec3 rodriguesRotate(Vec3 v, Vec3 axisUnit, double theta) {
        // Computes v·cosθ + (k × v)·sinθ + k(k·v)(1 − cosθ). Here the axis is perpendicular to v,
        // so the third term is zero.
        double c = Math.cos(theta);
        double s = Math.sin(theta);
        Vec3 term1 = v.m_82490_(c);
        Vec3 term2 = axisUnit.m_82537_(v).m_82490_(s);
        Vec3 term3 = axisUnit.m_82490_(axisUnit.m_82526_(v) * (1.0 - c));
        return term1.m_82549_(term2).m_82549_(term3);
    }

    private static void applyVelocityAndRotation(Entity projectile, Vec3 newVel) {
        projectile.m_20256_(newVel);
        projectile.f_19812_ = true;
        Vec3 n = newVel.m_82541_();
        // Facing angles are taken from the new direction and converted to degrees.
        float yaw = (float) (Mth.m_14136_(n.f_82479_, n.f_82481_) * (180.0 / Math.PI));
        float pitch = (float) (Mth.m_14136_(n.f_82480_, n.m_165924_()) * (180.0 / Math.PI));
        projectile.m_146922_(yaw);
        projectile.m_146926_(pitch);
    }
}

/*
 * This runs after the Valkyrien Skies setupWithShipMounted method on Camera. During an RS or TV
 * remote view it moves the camera to the remote entity's eye, converted to world render
 * coordinates. A TV view then takes the entity's own rotation. An RS view is re-rotated only when
 * its anchor lies on a loaded ship other than the one VS passed in; in that case the look vector
 * is converted to world space and turned back into yaw and pitch. A static id records the last
 * camera entity logged, so the info line is written once per camera change.
 */
package com.weldaTo.mixin.client;

import com.weldaTo.compat.client.ValkyrienSkiesClientHelper;
import com.weldaTo.compat.rscamera.RsCameraClientState;
import com.weldaTo.compat.tvmissile.TvMissileClientState;
import com.weldaTo.weldaTo;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.valkyrienskies.core.api.ships.ClientShip;

@Mixin(value = Camera.class, priority = 50)
public abstract class RsCameraForceVSShipMountedPositionMixin {

    @Shadow private Vec3 f_90552_;

    @Shadow protected abstract void m_90572_(float yaw, float pitch);

    @Shadow protected abstract void m_90581_(Vec3 pos);

    /**
     * Integer.MIN_VALUE means nothing has been reported yet; it is reset whenever no remote view
     * is active, so a new session logs again even when the entity id is the same.
     */
    @Unique private static int wariumtactics$reportedCameraId = Integer.MIN_VALUE;

    /**
     * The TV view is checked before the RS id; a missing client or level, or a negative id, yields
     * null.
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
        return mc.f_91073_.m_6815_(id);
    }

    /**
     * Override VS's mounted-ship camera setup path directly by argument.
     */
    @Inject(
            method = "setupWithShipMounted(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZFLorg/valkyrienskies/core/api/ships/ClientShip;Lorg/joml/Vector3dc;)V",
            at = @At("TAIL"),
            remap = false,
            require = 0
    )
    private void rs$forceMountedShipPosition(BlockGetter level,
                                             Entity cameraEntity,
                                             boolean detached,
                                             boolean thirdPersonReverse,
                                             float partialTick,
                                             @Coerce Object mountedShip,
                                             @Coerce Object mountPosInShip,
                                             CallbackInfo ci) {
        boolean rsViewing = RsCameraClientState.isViewing();
        boolean tvViewing = TvMissileClientState.isViewing();
        if (!rsViewing && !tvViewing) {
            wariumtactics$reportedCameraId = Integer.MIN_VALUE;
            return;
        }

        Entity remote = rs$getRemoteCamEntity();
        if (remote == null) {
            // The reported id is left as is here, so an entity that briefly goes missing does not
            // cause a repeated log line.
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        Vec3 remoteEye = remote.m_20299_(partialTick);
        Vec3 remoteEyeWorld;
        try {
            // Here the conversion is applied to TV views too and without a mod-loaded check, since
            // this method only exists when VS is present; any failure falls back to the raw eye.
            remoteEyeWorld = mc.f_91073_ == null
                    ? remoteEye
                    : ValkyrienSkiesClientHelper.toWorldRenderCoordinates(mc.f_91073_, remoteEye);
        } catch (Throwable ignored) {
            remoteEyeWorld = remoteEye;
        }
        this.m_90581_(remoteEyeWorld);

        // m_5675_ goes in the yaw argument and m_5686_ in the pitch argument of m_90572_.
        if (tvViewing) {
            // TV view takes the camera entity's own view rotation.
            this.m_90572_(remote.m_5675_(partialTick), remote.m_5686_(partialTick));
        } else if (rsViewing) {
            // For cameras on a DIFFERENT ship than the one VS supplied (the player's), transform view direction to world.
            BlockPos anchor = RsCameraClientState.getAnchorPos();
            // With no anchor or no level, cameraShip stays null, which skips the direction
            // conversion and keeps the rotation VS already set.
            ClientShip cameraShip = (anchor == null || mc.f_91073_ == null)
                    ? null
                    : ValkyrienSkiesClientHelper.getLoadedShipManagingPos(mc.f_91073_, anchor);

            // Matching ship ids mean the camera is on the ship VS already accounted for, so the
            // rotation VS computed is kept.
            if (cameraShip != null && mountedShip instanceof ClientShip suppliedShip
                    && suppliedShip.getId() != cameraShip.getId()) {
                // A look vector is built from the remote entity's two rotation values and then
                // converted to world space through the ship managing the anchor position.
                Vec3 localLook = Vec3.m_82498_(remote.m_5686_(partialTick), remote.m_5675_(partialTick));
                Vec3 worldLook = ValkyrienSkiesClientHelper.toWorldRenderDirection(mc.f_91073_, anchor, localLook);
                // Vectors with a squared length at or below 1e-8 are ignored, so atan2 is never
                // fed a near-zero direction.
                if (worldLook != null && worldLook.m_82556_() > 1.0E-8D) {
                    double horizontal = Math.sqrt(worldLook.f_82479_ * worldLook.f_82479_ + worldLook.f_82481_ * worldLook.f_82481_);
                    // Yaw is atan2(-x, z) in degrees: a look of (0,0,1) gives 0 and (-1,0,0) gives
                    // atan2(1,0) = 90. Pitch is atan2(-y, horizontal), so (0,-1,0) gives 90.
                    float worldYaw = (float) Math.toDegrees(Math.atan2(-worldLook.f_82479_, worldLook.f_82481_));
                    float worldPitch = (float) Math.toDegrees(Math.atan2(-worldLook.f_82480_, horizontal));
                    this.m_90572_(worldYaw, worldPitch);
                }
            }
        }

        // Comparing against the last logged id limits the info line to once for each distinct
        // camera entity within a session.
        if (wariumtactics$reportedCameraId != remote.m_19879_()) {
            weldaTo.LOGGER.info("VS seated {} camera position override active (camera entity {})",
                    tvViewing ? "TV ordnance" : "remote", remote.m_19879_());
            wariumtactics$reportedCameraId = remote.m_19879_();
        }
    }
}

/*
 * Client tick handlers that run the guided-ordnance camera view, with session state held in
 * TvMissileClientState. At the end of each client tick they advance the disconnect static and
 * handle the two stop inputs. They also check that the camera and the ordnance or a recent server
 * pose still exist, move the camera to the nose, and send the commanded look angles to the server.
 * At the start of each render tick they reapply the view entity and rotation without moving the
 * camera. A static flag records the shift key's previous state so a press acts once.
 */
package com.weldaTo.compat.tvmissile;

import com.weldaTo.compat.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public final class TvMissileClientEvents {
    /**
     * Whether the shift key mapping was held on the previous tick; holding the key therefore
     * triggers one disconnect, not one per tick.
     */
    private static boolean shiftWasDown;

    private TvMissileClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The body runs only in the END phase, so it runs once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // The static countdown advances before the player and level check, so it keeps running
        // when neither is loaded.
        TvMissileClientState.tickDisconnectStatic();
        if (mc != null && TvMissileClientState.isDisconnectStaticActive()) {
            TvMissileClientState.applyStaticPostEffectIfNeeded();
        }
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        if (!TvMissileClientState.isViewing()) {
            // Outside a session the flag is only cleared on release; a key still held when viewing
            // starts therefore does not count as a fresh press.
            if (!mc.f_91066_.f_92090_.m_90857_()) {
                shiftWasDown = false;
            }
            return;
        }
        TvMissileClientState.tickServerPoseFreshness();

        // A fresh shift press disconnects from the ordnance
        boolean shiftDown = mc.f_91066_.f_92090_.m_90857_();
        if (shiftDown && !shiftWasDown) {
            shiftWasDown = true;
            mc.f_91066_.f_92090_.m_7249_(false);
            // This path sends the stop packet with true and plays local static; the other stop
            // path below sends the no-argument packet and plays none.
            ModNetworking.INSTANCE.sendToServer(new TvMissileStopC2SPacket(true));
            TvMissileClientState.stopViewing();
            TvMissileClientState.playDisconnectStatic();
            return;
        }
        shiftWasDown = shiftDown;
        mc.f_91066_.f_92090_.m_7249_(false);

        // A dead or removed player ends viewing locally without sending a packet to the server.
        if (mc.f_91074_.m_21224_() || mc.f_91074_.m_213877_()) {
            TvMissileClientState.stopViewing();
            return;
        }

        Entity camera = getCameraEntity(mc);
        Entity missile = getMissileEntity(mc);
        boolean hasServerPose = TvMissileClientState.hasRecentServerPose();
        // The view needs a live camera plus either the ordnance entity or a recent server pose.
        // When consumeSpawnGrace returns true, stopping is skipped for this tick.
        if (camera == null || !camera.m_6084_() || (missile == null && !hasServerPose)) {
            if (TvMissileClientState.consumeSpawnGrace()) {
                return;
            }
            TvMissileClientState.stopViewing();
            return;
        }

        if (mc.f_91066_.f_92095_.m_90859_()) {
            ModNetworking.INSTANCE.sendToServer(new TvMissileStopC2SPacket());
            TvMissileClientState.stopViewing();
            return;
        }

        // Passing true moves the camera to the nose before the command is built.
        syncCameraPose(mc, true);
        // Base angles come from the recent server pose first, then the local ordnance's boresight,
        // and otherwise from the stored server values anyway.
        float baseYaw = hasServerPose
            ? TvMissileClientState.getServerCameraYaw()
            : missile != null ? ordnanceBoresightYaw(missile) : TvMissileClientState.getServerCameraYaw();
        float basePitch = hasServerPose
            ? TvMissileClientState.getServerCameraPitch()
            : missile != null ? ordnanceBoresightPitch(missile) : TvMissileClientState.getServerCameraPitch();
        ModNetworking.INSTANCE.sendToServer(new TvMissileLookC2SPacket(
            TvMissileClientState.getCommandYaw(baseYaw),
            TvMissileClientState.getCommandPitch(basePitch)
        ));
        // Decay runs after sending, so it only affects the command sent on later ticks.
        TvMissileClientState.decaySteeringCommand();
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !TvMissileClientState.isViewing()) {
            return;
        }

        // Passing false refreshes rotation and the view entity each frame without moving the
        // camera.
        syncCameraPose(mc, false);
    }

    private static Entity getCameraEntity(Minecraft mc) {
        return TvMissileClientState.getOrCreateCameraEntity(mc);
    }

    private static Entity getMissileEntity(Minecraft mc) {
        int id = TvMissileClientState.getMissileEntityId();
        // A negative id or a missing level yields null without a lookup.
        return id >= 0 && mc.f_91073_ != null ? mc.f_91073_.m_6815_(id) : null;
    }

    private static void syncCameraPose(Minecraft mc, boolean followMissile) {
        Entity camera = getCameraEntity(mc);
        if (camera == null) {
            return;
        }

        Entity missile = getMissileEntity(mc);
        boolean hasServerPose = TvMissileClientState.hasRecentServerPose();
        boolean hasTrackedOrdnance = missile != null && missile.m_6084_();
        // Target priority is the recent server pose, then the live ordnance's boresight, then the
        // camera's own current angles, which leaves it unchanged.
        float targetYaw = hasServerPose
            ? TvMissileClientState.getServerCameraYaw()
            : hasTrackedOrdnance ? ordnanceBoresightYaw(missile) : camera.m_146908_();
        float targetPitch = hasServerPose
            ? TvMissileClientState.getServerCameraPitch()
            : hasTrackedOrdnance ? ordnanceBoresightPitch(missile) : camera.m_146909_();
        // The smoothed visual angles returned afterwards drive both the nose placement and the
        // camera rotation, so the camera is placed along the direction it faces.
        TvMissileClientState.updateVisualBoresight(targetYaw, targetPitch);

        float lockedYaw = TvMissileClientState.getVisualYaw();
        float lockedPitch = TvMissileClientState.getVisualPitch();
        if (followMissile && hasTrackedOrdnance) {
            placeCameraAtMissileNose(camera, missile, lockedYaw, lockedPitch);
        }

        // The view entity is switched only when it differs, and the post effect is marked dirty so
        // the pending effect is reapplied for the new camera.
        if (mc.m_91288_() != camera) {
            mc.m_91118_(camera);
            TvMissileClientState.markPostEffectDirty();
        }
        TvMissileClientState.applyPendingPostEffectIfNeeded();

        camera.m_146922_(lockedYaw);
        camera.m_146926_(lockedPitch);
        camera.f_19859_ = lockedYaw;
        camera.f_19860_ = lockedPitch;
    }

    private static void placeCameraAtMissileNose(Entity camera, Entity missile, float lockedYaw, float lockedPitch) {
        if (camera == null || missile == null) {
            return;
        }
        // Unlike the server snap, which uses velocity, the client places the camera along the
        // smoothed visual angles, 2.35 blocks from the missile's position along that unit vector.
        Vec3 look = Vec3.m_82498_(lockedPitch, lockedYaw);
        if (look.m_82556_() > 1.0E-6D) {
            look = look.m_82541_();
            TvMissileClientState.setCameraPose(
                camera,
                missile.m_20185_() + look.f_82479_ * TvMissileCameraEntity.NOSE_CAMERA_OFFSET,
                missile.m_20186_() + TvMissileCameraEntity.NOSE_CAMERA_Y_OFFSET + look.f_82480_ * TvMissileCameraEntity.NOSE_CAMERA_OFFSET,
                missile.m_20189_() + look.f_82481_ * TvMissileCameraEntity.NOSE_CAMERA_OFFSET,
                lockedYaw,
                lockedPitch,
                false
            );
        } else {
            // A zero-length look puts the camera at the missile's centre, lifted only by the Y
            // offset.
            TvMissileClientState.setCameraPose(
                camera,
                missile.m_20185_(),
                missile.m_20186_() + TvMissileCameraEntity.NOSE_CAMERA_Y_OFFSET,
                missile.m_20189_(),
                lockedYaw,
                lockedPitch,
                false
            );
        }
    }

    private static float missileForwardYaw(Entity missile) {
        Vec3 motion = missile.m_20184_();
        // Velocity gives the yaw while moving; below 1e-6 squared speed the stored yaw is used
        // instead.
        if (motion.m_82556_() > 1.0E-6D) {
            return yawFromVector(motion);
        }
        return missile.m_146908_();
    }

    private static float ordnanceBoresightYaw(Entity ordnance) {
        // Bombs use their stored rotation directly, matching the server snap, which also uses
        // rotation for bombs.
        return ordnance instanceof TvOrdinanceBombEntity
            ? ordnance.m_146908_()
            : missileForwardYaw(ordnance);
    }

    private static float missileForwardPitch(Entity missile) {
        Vec3 motion = missile.m_20184_();
        if (motion.m_82556_() > 1.0E-6D) {
            return pitchFromVector(motion);
        }
        return missile.m_146909_();
    }

    private static float ordnanceBoresightPitch(Entity ordnance) {
        return ordnance instanceof TvOrdinanceBombEntity
            ? ordnance.m_146909_()
            : missileForwardPitch(ordnance);
    }

    private static float yawFromVector(Vec3 v) {
        // Yaw is atan2(-x, z) in degrees; motion (0,0,1) gives 0, and motion (1,0,0) gives
        // atan2(-1,0) = -90.
        return (float)(Mth.m_14136_(-v.f_82479_, v.f_82481_) * (180.0D / Math.PI));
    }

    private static float pitchFromVector(Vec3 v) {
        // Pitch is atan2(-y, horizontal length) in degrees, so a descending motion (0,-1,1) gives
        // atan2(1,1) = 45.
        double horiz = Math.sqrt((v.f_82479_ * v.f_82479_) + (v.f_82481_ * v.f_82481_));
        return (float)(Mth.m_14136_(-v.f_82480_, horiz) * (180.0D / Math.PI));
    }
}

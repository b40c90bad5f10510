/*
 * Keeps the client-side state of one missile TV view in static fields: the bound missile and
 * camera ids, the last server camera pose, fuel, steering offsets, a smoothed visual boresight and
 * two post shaders. startViewing fills this state and stopViewing resets it and hands the view
 * back to the local player; applyServerPose is accepted only between those calls and only for the
 * bound ids. getOrCreateCameraEntity chooses between the tracked camera entity and a locally built
 * proxy that follows the server pose. Several counters (pose freshness, spawn grace, steering
 * grace, disconnect static, shader retry cooldowns) drop by one per call of their tick, decay,
 * consume or apply method, so their lengths are counted in those calls.
 */
package com.weldaTo.compat.tvmissile;

import com.weldaTo.ModEntities;
import com.weldaTo.compat.rscamera.RsCameraClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-only state for the Tactical Missile TV view. Holds the currently-bound
 * missile + camera entity ids and the smoothed steering angles.
 */
public final class TvMissileClientState {
    /**
     * Only static members; no instances are made.
     */
    private TvMissileClientState() {}

    /** True while a TV view is bound and not yet stopped. */
    private static boolean viewing = false;

    /** Network id of the tactical missile entity being viewed. */
    private static int missileEntityId = -1;
    /**
     * Network id of the camera entity client-side. The entity may not be tracked
     * or alive, so camera access must go through
     * {@link #getOrCreateCameraEntity(Minecraft)} rather than blindly using this id.
     */
    private static int cameraEntityId = -1;

    /** Last command yaw. */
    private static float yaw = 0f;
    /** Last command pitch. */
    private static float pitch = 0f;

    /** Camera entity that was active before the view started. */
    private static Entity prevCameraEntity = null;

    /** Spawn-grace ticks remaining. */
    private static int spawnGraceTicks = 0;
    /**
     * Set by startViewing and markPostEffectDirty, and cleared once the missile shader loads; the
     * cooldown holds off retries for 10 apply calls after a load throws.
     */
    private static boolean postEffectNeedsApply = false;
    private static int postEffectRetryCooldown = 0;

    /** Latest server-authored camera pose. */
    private static boolean forceServerPoseCamera = false;
    /**
     * Written only by applyServerPose after the ids match, and zeroed by stopViewing.
     */
    private static double serverCameraX = 0.0;
    private static double serverCameraY = 0.0;
    private static double serverCameraZ = 0.0;
    private static float serverCameraYaw = 0f;
    private static float serverCameraPitch = 0f;
    /**
     * Set to 10 on each accepted pose and lowered by one per tickServerPoseFreshness call; while
     * above zero the pose counts as recent.
     */
    private static int serverPoseFreshTicks = 0;
    /**
     * Starts at 100 for a new view; later values come from applyServerPose, which passes bounds 0
     * and 100.
     */
    private static int fuelPercent = 0;
    private static boolean showsFuel = false;
    /**
     * Set to 12 by startViewing when the fuel readout is allowed, else 0; while above zero, mouse
     * input is dropped and both offsets are held at zero.
     */
    private static int steeringInputGraceTicks = 0;

    /**
     * Client-side camera used when the tracked camera is missing or the server-pose camera is
     * forced; it is rebuilt when the level object changes or m_213877_ reports true for it.
     */
    private static TvMissileCameraEntity localCameraProxy = null;
    private static Level localCameraProxyLevel = null;
    /**
     * Whether the proxy has had a first pose; applyServerPose uses it to place a proxy that was
     * built with no pose at all.
     */
    private static boolean localCameraProxyInitialized = false;

    /**
     * Fractions used to move the camera toward the server pose on each update
     * instead of snapping to it.
     */
    public static final float TV_CAMERA_PROXY_POSITION_LERP = 0.55f;
    public static final float TV_CAMERA_PROXY_ROTATION_LERP = 0.50f;
    /** Duration of the static shown when the guidance link drops. */
    public static final int TV_STATIC_DISCONNECT_TICKS = 35;
    /**
     * Counts down in tickDisconnectStatic; the static shader is only applied while this is above
     * zero and no view is bound.
     */
    private static int disconnectStaticTicks = 0;
    public static final float TV_CAMERA_VISUAL_ROTATION_LERP = 0.35f;

    /** Smoothed visual boresight. */
    private static float visualYaw = 0f;
    private static float visualPitch = 0f;

    /**
     * Mouse degrees are multiplied by 0.55 before joining the offset, which is bounded by 18 yaw
     * and 14 pitch degrees; recentering removes 5 yaw and 4 pitch degrees per decay call.
     */
    public static final float TV_STEERING_INPUT_SCALE = 0.55f;
    public static final float TV_STEERING_MAX_YAW_OFFSET_DEGREES = 18.0f;
    public static final float TV_STEERING_MAX_PITCH_OFFSET_DEGREES = 14.0f;
    public static final float TV_STEERING_RECENTER_YAW_DEGREES_PER_TICK = 5.0f;
    public static final float TV_STEERING_RECENTER_PITCH_DEGREES_PER_TICK = 4.0f;

    /** Steering offsets applied relative to the missile's forward direction. */
    private static float yawCommandOffset = 0f;
    private static float pitchCommandOffset = 0f;

    /**
     * The first shader is for an active view, the second for the static after a link drops.
     */
    private static final ResourceLocation TV_MISSILE_SHADER = new ResourceLocation("wariumtactics", "shaders/post/tv_missile_bits_pincushion.json");
    private static final ResourceLocation TV_STATIC_SHADER = new ResourceLocation("wariumtactics", "shaders/post/tv_static_pincushion.json");
    /**
     * The static shader has its own pending flag, active flag and 10-call retry cooldown, kept
     * apart from the missile shader's.
     */
    private static boolean staticPostEffectNeedsApply = false;
    private static boolean staticPostEffectActive = false;
    private static int staticPostEffectRetryCooldown = 0;

    public static boolean isViewing() { return viewing; }

    public static int getMissileEntityId() { return missileEntityId; }

    public static int getCameraEntityId() { return cameraEntityId; }

    /**
     * False whenever no view is bound, whatever id is given.
     */
    public static boolean isViewingOrdnance(int entityId) {
        return viewing && missileEntityId == entityId;
    }

    /**
     * Apply an authoritative server pose snapshot.
     */
    public static void applyServerPose(int missileId,
                                       int camId,
                                       double x,
                                       double y,
                                       double z,
                                       float newYaw,
                                       float newPitch,
                                       int updatedFuelPercent) {
        // Snapshots are dropped when no view is bound or when they name a different missile or
        // camera, so a late packet from an earlier link cannot move the current camera.
        if (!viewing) return;
        if (missileEntityId != missileId || cameraEntityId != camId) return;

        serverCameraX = x;
        serverCameraY = y;
        serverCameraZ = z;
        serverCameraYaw = Mth.m_14177_(newYaw);
        serverCameraPitch = Mth.m_14036_(newPitch, -89f, 89f);
        // The pose stays recent for 10 tickServerPoseFreshness calls unless a new snapshot
        // arrives.
        serverPoseFreshTicks = 10;
        fuelPercent = Mth.m_14045_(updatedFuelPercent, 0, 100);
        // A proxy that got no pose when it was built is snapped to the first accepted pose once;
        // later poses reach it through smoothOrSnapServerPoseTo.
        if (localCameraProxy != null && !localCameraProxyInitialized) {
            applyServerPoseTo(localCameraProxy);
            localCameraProxyInitialized = true;
        }
    }

    /**
     * Recent means a view is bound and fewer than 10 freshness ticks have passed since the last
     * accepted pose.
     */
    public static boolean hasRecentServerPose() {
        return viewing && serverPoseFreshTicks > 0;
    }

    /** Current known fuel for the linked Tactical Missile, in percent. */
    public static int getFuelPercent() {
        // The bounds are applied again on read.
        return Mth.m_14045_(fuelPercent, 0, 100);
    }

    /** True only while viewing with the fuel readout enabled. */
    public static boolean showsFuel() {
        return viewing && showsFuel;
    }

    public static void tickServerPoseFreshness() {
        // Stops at zero, so extra calls do nothing.
        if (serverPoseFreshTicks > 0) serverPoseFreshTicks--;
    }

    public static double getServerCameraX() { return serverCameraX; }
    public static double getServerCameraY() { return serverCameraY; }
    public static double getServerCameraZ() { return serverCameraZ; }
    public static float getServerCameraYaw() { return serverCameraYaw; }
    public static float getServerCameraPitch() { return serverCameraPitch; }

    /** Return the entity currently used as a camera. */
    public static net.minecraft.world.entity.Entity getOrCreateCameraEntity(net.minecraft.client.Minecraft mc) {
        // Returns null when no view is bound or the client has no level.
        if (!viewing || mc == null || mc.f_91073_ == null) return null;

        // In forced server-pose mode the tracked camera entity is ignored and the proxy is used,
        // even before any pose arrives.
        if (forceServerPoseCamera) {
            return getOrCreateLocalPoseProxy(mc, true);
        }

        // Otherwise the tracked entity with the bound camera id is preferred when m_6084_ holds
        // for it.
        net.minecraft.world.entity.Entity existing = mc.f_91073_.m_6815_(cameraEntityId);
        if (existing != null && existing.m_6084_()) {
            // Using the tracked entity drops the proxy, so a later fallback builds a fresh one.
            localCameraProxy = null;
            localCameraProxyLevel = null;
            localCameraProxyInitialized = false;
            // The tracked camera is moved toward the server pose only when its linked missile is
            // not tracked on this client and the pose is recent.
            if (!isLinkedMissileTrackedClientSide(mc.f_91073_, existing) && hasRecentServerPose()) {
                smoothOrSnapServerPoseTo(existing);
            }
            return existing;
        }

        // With no usable tracked camera, a recent pose lets the proxy stand in; with neither, the
        // caller gets null.
        if (hasRecentServerPose()) {
            return getOrCreateLocalPoseProxy(mc, true);
        }

        return null;
    }

    /** Returns a client-only camera entity that is positioned from the server pose. */
    private static net.minecraft.world.entity.Entity getOrCreateLocalPoseProxy(net.minecraft.client.Minecraft mc,
                                                                                       boolean allowWithoutServerPose) {
        if (mc == null || mc.f_91073_ == null) return null;
        if (!allowWithoutServerPose && !hasRecentServerPose()) return null;
        // A proxy is rebuilt when none exists, when the level object changed, or when m_213877_
        // reports true for it.
        if (localCameraProxy == null || localCameraProxyLevel != mc.f_91073_ || localCameraProxy.m_213877_()) {
            localCameraProxy = new TvMissileCameraEntity(ModEntities.TV_MISSILE_CAMERA.get(), mc.f_91073_);
            // The proxy takes the bound camera id, so id checks such as the one in
            // applyPendingPostEffectIfNeeded match it as well.
            localCameraProxy.m_20234_(cameraEntityId);
            localCameraProxy.setLinkedMissileId(missileEntityId);
            // The proxy is placed directly, so it skips collision and culling.
            localCameraProxy.f_19794_ = true;
            localCameraProxy.f_19811_ = true;
            localCameraProxyLevel = mc.f_91073_;
            localCameraProxyInitialized = false;
            // The first pose is the server pose if recent, else the player's position at m_20188_
            // height with the current command yaw and pitch; with neither, the proxy stays
            // uninitialized until applyServerPose.
            if (hasRecentServerPose()) {
                applyServerPoseTo(localCameraProxy);
                localCameraProxyInitialized = true;
            } else if (mc.f_91074_ != null) {
                // Start at the player's eyes until the server pose arrives.
                setCameraPose(localCameraProxy,
                        mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_(),
                        yaw, pitch, true);
                localCameraProxyInitialized = true;
            }
        } else if (hasRecentServerPose() && !isMissileTrackedClientSide(mc.f_91073_)) {
            smoothOrSnapServerPoseTo(localCameraProxy);
        }
        return localCameraProxy;
    }

    private static boolean isMissileTrackedClientSide(Level level) {
        // A negative id means no missile is bound, so nothing counts as tracked.
        if (level == null || missileEntityId < 0) return false;
        Entity missile = level.m_6815_(missileEntityId);
        return missile != null && missile.m_6084_();
    }

    private static boolean isLinkedMissileTrackedClientSide(Level level, Entity camera) {
        if (level == null || camera == null) return false;
        int linkedMissileId = missileEntityId;
        // A TV camera entity carries its own linked missile id, which takes precedence over the
        // bound missile id.
        if (camera instanceof TvMissileCameraEntity tvCamera) {
            linkedMissileId = tvCamera.getLinkedMissileId();
        }
        Entity missile = linkedMissileId >= 0 ? level.m_6815_(linkedMissileId) : null;
        return missile != null && missile.m_6084_();
    }

    /**
     * Identity test against the proxy, false for null; isUsingLocalCameraProxy below performs the
     * same test.
     */
    public static boolean isLocalCameraProxy(net.minecraft.world.entity.Entity entity) {
        return entity != null && entity == localCameraProxy;
    }

    private static void applyServerPoseTo(net.minecraft.world.entity.Entity entity) {
        setCameraPose(entity, serverCameraX, serverCameraY, serverCameraZ,
                serverCameraYaw, serverCameraPitch, true);
    }

    public static boolean isForceServerPoseCamera() {
        // Reports the forced mode only while a view is bound.
        return viewing && forceServerPoseCamera;
    }

    public static boolean isUsingLocalCameraProxy(net.minecraft.world.entity.Entity entity) {
        return entity != null && entity == localCameraProxy;
    }

    /**
     * Moves an entity and sets its rotation, with pitch passed through m_14036_ with bounds -89
     * and 89. With resetOld false, the f_19854_ to f_19860_ fields receive the entity's values
     * from before the move; with resetOld true, they receive the new values, so old and new agree.
     */
    public static void setCameraPose(net.minecraft.world.entity.Entity entity,
                                             double x,
                                             double y,
                                             double z,
                                             float newYaw,
                                             float newPitch,
                                             boolean resetOld) {
        if (entity == null) return;
        if (!resetOld) {
            // These must be copied before m_6034_ and the rotation setters overwrite the current
            // values.
            entity.f_19854_ = entity.m_20185_();
            entity.f_19855_ = entity.m_20186_();
            entity.f_19856_ = entity.m_20189_();
            entity.f_19859_ = entity.m_146908_();
            entity.f_19860_ = entity.m_146909_();
        }
        entity.m_6034_(x, y, z);
        entity.m_146922_(Mth.m_14177_(newYaw));
        entity.m_146926_(Mth.m_14036_(newPitch, -89f, 89f));
        if (resetOld) {
            entity.f_19854_ = x;
            entity.f_19855_ = y;
            entity.f_19856_ = z;
            // Rotation is read back through the getters so these fields match what the setters
            // stored.
            entity.f_19859_ = entity.m_146908_();
            entity.f_19860_ = entity.m_146909_();
        }
    }

    /**
     * Moves the entity part of the way toward the server pose using the position and rotation
     * fractions, or snaps to it when the gap is too large.
     */
    private static void smoothOrSnapServerPoseTo(net.minecraft.world.entity.Entity entity) {
        if (entity == null) return;

        double dx = serverCameraX - entity.m_20185_();
        double dy = serverCameraY - entity.m_20186_();
        double dz = serverCameraZ - entity.m_20189_();
        double distanceSq = dx * dx + dy * dy + dz * dz;
        // 256 is 16 squared, so a gap over 16 units, or a non-finite one, snaps with resetOld
        // true. Example: an entity at (0,0,0) and a pose at (10,10,10) give 300 and snap; a pose
        // at (5,5,5) gives 75 and is blended.
        if (!Double.isFinite(distanceSq) || distanceSq > 256.0) {
            applyServerPoseTo(entity);
            return;
        }

        double x = Mth.m_14139_(TV_CAMERA_PROXY_POSITION_LERP, entity.m_20185_(), serverCameraX);
        double y = Mth.m_14139_(TV_CAMERA_PROXY_POSITION_LERP, entity.m_20186_(), serverCameraY);
        double z = Mth.m_14139_(TV_CAMERA_PROXY_POSITION_LERP, entity.m_20189_(), serverCameraZ);

        // The yaw difference goes through m_14177_ before it is scaled by 0.50, and the sum goes
        // through it again; pitch is blended without that step, then bounded to -89 and 89.
        float newYaw = Mth.m_14177_(entity.m_146908_()
                + Mth.m_14177_(serverCameraYaw - entity.m_146908_()) * TV_CAMERA_PROXY_ROTATION_LERP);
        float newPitch = Mth.m_14036_(
                entity.m_146909_() + (serverCameraPitch - entity.m_146909_()) * TV_CAMERA_PROXY_ROTATION_LERP,
                -89f, 89f);

        // With resetOld false, the pre-move values stay in the f_ fields.
        setCameraPose(entity, x, y, z, newYaw, newPitch, false);
    }

    public static float getYaw() { return yaw; }
    public static float getPitch() { return pitch; }

    public static void startViewing(int missileId, int cameraId, float startYaw, float startPitch) {
        // Defaults: no forced server-pose camera, and the fuel readout is allowed.
        startViewing(missileId, cameraId, startYaw, startPitch, false, true);
    }

    public static void startViewing(int missileId, int cameraId, float startYaw, float startPitch, boolean useServerPoseCamera) {
        // The fuel readout is allowed.
        startViewing(missileId, cameraId, startYaw, startPitch, useServerPoseCamera, true);
    }

    public static void startViewing(int missileId, int cameraId, float startYaw, float startPitch, boolean useServerPoseCamera, boolean allowFuelReadout) {
        // Only one camera view at a time: close RS Camera before opening the Tactical Missile TV.
        if (RsCameraClientState.isViewing()) {
            RsCameraClientState.stopViewing();
        }

        Minecraft mc = Minecraft.m_91087_();
        // The previous camera is only recorded on the first start, so a restart during a view
        // keeps the earlier one.
        if (!viewing) {
            prevCameraEntity = mc == null ? null : mc.m_91288_();
        }

        // A fresh TV session cancels any disconnect static left from a previous link.
        if (disconnectStaticTicks > 0 || staticPostEffectActive) {
            disconnectStaticTicks = 0;
            clearStaticPostEffectNow();
        }

        viewing = true;
        missileEntityId = missileId;
        cameraEntityId = cameraId;
        yaw = Mth.m_14177_(startYaw);
        pitch = Mth.m_14036_(startPitch, -89f, 89f);
        visualYaw = yaw;
        visualPitch = pitch;
        yawCommandOffset = 0f;
        pitchCommandOffset = 0f;
        fuelPercent = 100;
        // The fuel flag also sets the steering grace: 12 decay calls with zeroed offsets when the
        // readout is shown, none otherwise.
        showsFuel = allowFuelReadout;
        steeringInputGraceTicks = allowFuelReadout ? 12 : 0;
        // Forced server-pose mode is also turned on when the local player rides a vehicle matched
        // by isLocalPlayerOnVsSeat.
        forceServerPoseCamera = useServerPoseCamera || isLocalPlayerOnVsSeat(mc);
        // After each start, consumeSpawnGrace reports true for 40 calls.
        spawnGraceTicks = 40;
        // The missile shader is queued for the next applyPendingPostEffectIfNeeded call rather
        // than loaded here.
        postEffectNeedsApply = true;
        postEffectRetryCooldown = 0;
        disconnectStaticTicks = 0;
        staticPostEffectNeedsApply = false;
        staticPostEffectRetryCooldown = 0;
    }

    /**
     * True when the ridden vehicle's registry key has the namespace tested below, or its runtime
     * class name contains SeatEntity.
     */
    private static boolean isLocalPlayerOnVsSeat(net.minecraft.client.Minecraft mc) {
        if (mc == null || mc.f_91074_ == null) return false;
        net.minecraft.world.entity.Entity vehicle = mc.f_91074_.m_20202_();
        if (vehicle == null || vehicle.m_6095_() == null) return false;
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
        return (id != null && "valkyrien_warium".equals(id.m_135827_()))
                || vehicle.getClass().getName().contains("SeatEntity");
    }

    public static void stopViewing() {
        Minecraft mc = Minecraft.m_91087_();
        net.minecraft.world.entity.Entity returnCamera = prevCameraEntity;
        int virtualCameraId = cameraEntityId;

        // Never hand control back to the temporary camera stub.
        if (returnCamera != null && virtualCameraId >= 0 && returnCamera.m_19879_() == virtualCameraId) {
            returnCamera = null;
        }
        if (returnCamera != null && returnCamera.m_213877_()) {
            returnCamera = null;
        }
        if (mc != null && returnCamera != null && returnCamera.m_9236_() != mc.f_91073_) {
            returnCamera = null;
        }
        if (returnCamera instanceof TvMissileCameraEntity) {
            returnCamera = null;
        }

        // Every per-view field goes back to its default, so the next startViewing starts from the
        // same state, and the proxy references are dropped.
        viewing = false;
        missileEntityId = -1;
        cameraEntityId = -1;
        yaw = 0f;
        pitch = 0f;
        visualYaw = 0f;
        visualPitch = 0f;
        yawCommandOffset = 0f;
        pitchCommandOffset = 0f;
        forceServerPoseCamera = false;
        spawnGraceTicks = 0;
        postEffectNeedsApply = false;
        postEffectRetryCooldown = 0;
        serverCameraX = 0;
        serverCameraY = 0;
        serverCameraZ = 0;
        serverCameraYaw = 0f;
        serverCameraPitch = 0f;
        serverPoseFreshTicks = 0;
        fuelPercent = 0;
        showsFuel = false;
        steeringInputGraceTicks = 0;
        localCameraProxy = null;
        localCameraProxyLevel = null;
        localCameraProxyInitialized = false;
        if (mc != null) {
            // The view is handed back to the local player entity when one exists.
            net.minecraft.world.entity.Entity restoreTarget = mc.f_91074_;
            if (restoreTarget != null) mc.m_91118_(restoreTarget);
        }
        prevCameraEntity = null;
    }

    public static void markPostEffectDirty() {
        // Ignored while no view is bound; otherwise the missile shader is reloaded on the next
        // apply call without waiting out a cooldown.
        if (!viewing) return;
        postEffectNeedsApply = true;
        postEffectRetryCooldown = 0;
    }

    public static void applyPendingPostEffectIfNeeded() {
        if (!viewing || !postEffectNeedsApply) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91063_ == null) return;
        net.minecraft.world.entity.Entity camera = mc.m_91288_();
        // Waits until the camera in use has the bound camera id, which holds for both the tracked
        // camera and the proxy.
        if (camera == null || camera.m_19879_() != cameraEntityId) return;

        // After a failed load, this returns early for 10 calls before it tries again.
        if (postEffectRetryCooldown > 0) {
            postEffectRetryCooldown--;
            return;
        }

        // Any throwable while loading is caught and turned into the retry cooldown, and the
        // pending flag stays set.
        try {
            mc.f_91063_.m_109128_(TV_MISSILE_SHADER);
            postEffectNeedsApply = false;
        } catch (Throwable ignored) {
            postEffectRetryCooldown = 10;
        }
    }


    public static void applyStaticPostEffectIfNeeded() {
        // Static is only applied after a view has ended and while its countdown runs; once active,
        // it is not loaded again unless requested.
        if (viewing || disconnectStaticTicks <= 0) return;
        if (!staticPostEffectNeedsApply && staticPostEffectActive) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91063_ == null) return;

        if (staticPostEffectRetryCooldown > 0) {
            staticPostEffectRetryCooldown--;
            return;
        }

        try {
            mc.f_91063_.m_109128_(TV_STATIC_SHADER);
            staticPostEffectNeedsApply = false;
            staticPostEffectActive = true;
        } catch (Throwable ignored) {
            staticPostEffectRetryCooldown = 10;
        }
    }

    private static void clearStaticPostEffectNow() {
        Minecraft mc = Minecraft.m_91087_();
        // The shader is shut down only if the static one was applied; the static flags are reset
        // even if that call throws.
        if (mc != null && mc.f_91063_ != null && staticPostEffectActive) {
            try {
                mc.f_91063_.m_109086_();
            } catch (Throwable ignored) {
                // Ignored; the static state is reset below either way.
            }
        }
        staticPostEffectActive = false;
        staticPostEffectNeedsApply = false;
        staticPostEffectRetryCooldown = 0;
    }

    private static void clearStaticPostEffectIfSafe() {
        if (!staticPostEffectActive) return;
        // Skipped while either camera view is active.
        if (viewing || RsCameraClientState.isViewing()) return;
        clearStaticPostEffectNow();
    }

    /** @return true if the spawn-grace window is still active. */
    public static boolean consumeSpawnGrace() {
        // Counts down once per true result; returns false after 40 calls or when no view is bound.
        if (!viewing || spawnGraceTicks <= 0) return false;
        spawnGraceTicks--;
        return true;
    }

    /**
     * Client command yaw: the missile's forward yaw plus the limited steering offset.
     */
    public static float getCommandYaw(float missileForwardYaw) {
        // With no view bound, the forward yaw comes back as given and the stored yaw is left
        // unchanged.
        if (!viewing) return missileForwardYaw;
        yaw = Mth.m_14177_(missileForwardYaw + yawCommandOffset);
        return yaw;
    }

    public static float getCommandPitch(float missileForwardPitch) {
        if (!viewing) return missileForwardPitch;
        // The pitch offset is subtracted, not added, so a positive pitch offset lowers the command
        // pitch value.
        pitch = Mth.m_14036_(missileForwardPitch - pitchCommandOffset, -89f, 89f);
        return pitch;
    }

    /**
     * Recenters the command offsets by a fixed step per call. While the steering
     * input grace period runs, the offsets are held at zero.
     */
    public static void decaySteeringCommand() {
        if (!viewing) return;
        // During steering grace, each call uses one tick and keeps both offsets at zero.
        if (steeringInputGraceTicks > 0) {
            steeringInputGraceTicks--;
            yawCommandOffset = 0f;
            pitchCommandOffset = 0f;
            return;
        }
        // Example: a yaw offset of 12 becomes 7, then 2, then 0 over three calls; a pitch offset
        // of -6 becomes -2, then 0.
        yawCommandOffset = approachZero(yawCommandOffset, TV_STEERING_RECENTER_YAW_DEGREES_PER_TICK);
        pitchCommandOffset = approachZero(pitchCommandOffset, TV_STEERING_RECENTER_PITCH_DEGREES_PER_TICK);
    }

    public static float getVisualYaw() {
        return visualYaw;
    }

    public static float getVisualPitch() {
        return visualPitch;
    }

    public static void snapVisualBoresight(float yawDegrees, float pitchDegrees) {
        // Sets the boresight directly, with the same wrap and bound steps used for the other
        // angles.
        visualYaw = Mth.m_14177_(yawDegrees);
        visualPitch = Mth.m_14036_(pitchDegrees, -89f, 89f);
    }

    public static void updateVisualBoresight(float targetYaw, float targetPitch) {
        // With no view bound there is nothing to smooth, so the boresight snaps to the target.
        if (!viewing) {
            snapVisualBoresight(targetYaw, targetPitch);
            return;
        }

        // Each call closes 35 percent of the gap, and the target pitch is bounded before blending.
        // Example: a visual pitch of 0 toward 20 blends to 7, then to 11.55 on the next call.
        float yawDelta = Mth.m_14177_(targetYaw - visualYaw);
        visualYaw = Mth.m_14177_(visualYaw + yawDelta * TV_CAMERA_VISUAL_ROTATION_LERP);
        float clampedTargetPitch = Mth.m_14036_(targetPitch, -89f, 89f);
        visualPitch = Mth.m_14036_(
                visualPitch + (clampedTargetPitch - visualPitch) * TV_CAMERA_VISUAL_ROTATION_LERP,
                -89f, 89f);
    }

    public static float getYawCommandOffset() {
        return yawCommandOffset;
    }

    public static float getPitchCommandOffset() {
        return pitchCommandOffset;
    }



    /** Start or extend the static shown when a TV link drops. */
    public static void playDisconnectStatic() {
        // Taking the max raises a shorter remaining countdown to 35 but never shortens a longer
        // one; the shader is requested at once, and later apply calls retry it.
        disconnectStaticTicks = Math.max(disconnectStaticTicks, TV_STATIC_DISCONNECT_TICKS);
        staticPostEffectNeedsApply = true;
        staticPostEffectRetryCooldown = 0;
        applyStaticPostEffectIfNeeded();
    }

    /** Client-ticked countdown for the disconnect static. */
    public static void tickDisconnectStatic() {
        if (disconnectStaticTicks <= 0) return;
        disconnectStaticTicks--;
        // At zero the static flags are dropped and the shader is cleared, unless a camera view is
        // active.
        if (disconnectStaticTicks <= 0) {
            disconnectStaticTicks = 0;
            staticPostEffectNeedsApply = false;
            staticPostEffectRetryCooldown = 0;
            clearStaticPostEffectIfSafe();
        }
    }

    public static boolean isDisconnectStaticActive() {
        return disconnectStaticTicks > 0;
    }

    public static int getDisconnectStaticTicks() {
        return disconnectStaticTicks;
    }

    /** Apply mouse-look input as command-relative offsets rather than free-look camera yaw. */
    public static void applyMouseDelta(float yawDegrees, float pitchDegrees) {
        // Input is ignored with no view and during steering grace. Example: a 10-degree yaw move
        // adds 5.5, so an offset of 15 becomes 20.5 before the 18-degree bound is applied.
        if (!viewing || steeringInputGraceTicks > 0) return;
        yawCommandOffset = Mth.m_14036_(
                yawCommandOffset + yawDegrees * TV_STEERING_INPUT_SCALE,
                -TV_STEERING_MAX_YAW_OFFSET_DEGREES,
                TV_STEERING_MAX_YAW_OFFSET_DEGREES);
        pitchCommandOffset = Mth.m_14036_(
                pitchCommandOffset + pitchDegrees * TV_STEERING_INPUT_SCALE,
                -TV_STEERING_MAX_PITCH_OFFSET_DEGREES,
                TV_STEERING_MAX_PITCH_OFFSET_DEGREES);
    }

    /**
     * Moves the value toward zero by maxStep and returns exactly zero once it is within maxStep,
     * so it never passes zero.
     */
    private static float approachZero(float value, float maxStep) {
        if (value > maxStep) return value - maxStep;
        if (value < -maxStep) return value + maxStep;
        return 0f;
    }
}

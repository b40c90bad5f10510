package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.FriendlyPaintClientState;
import com.weldaTo.compat.laserdesignator.LaserFrequency;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only, per-session state for viewing through a remote camera. All fields are static, and
 * clearLocalStateOnly puts each back to its initial value.
 */
public final class RsCameraClientState {

    private static boolean viewing = false;
    private static long anchorPosLong;
    /**
     * -1 means no camera entity is being viewed.
     */
    private static int cameraEntityId = -1;

    // The RS controller position for the block the player opened.
    // Stored as BlockPos.asLong().
    private static long controlPosLong;

    // Persisted during the viewing session (server-provided)
    private static int hudColorArgb = 0xFF55FF55; // ARGB, opaque green
    private static boolean hudEnabled = true;
    private static boolean nightVisionEnabled = false; // per-session NV state

    // Upgrade capabilities (server-provided)
    private static boolean laserDesignatorCapability = false;

    // Client-side copy of the assigned laser frequency for this camera.
    private static int laserFrequencyHz = 100;
    // Camera-owned designation mode. Server-synced.
    private static boolean cameraDesignationMode = false;
    // Server-synced camera-owned designation point state.
    private static String cameraDesignationPointMode = "ANCHOR";
    private static boolean cameraDesignationPointActive = false;
    /**
     * Kept non-null; a missing point is stored as the zero vector.
     */
    private static Vec3 cameraDesignationPoint = Vec3.f_82478_;

    // While viewing, camera rotation is stored as base angles plus local mouse offsets.
    private static float baseYaw = 0f;
    private static float basePitch = 0f;
    private static float yawOffsetDeg = 0f;
    private static float pitchOffsetDeg = 0f;
    private static boolean zoomed = false;

    // Saved previous camera attachment.
    private static Entity prevCameraEntity = null;
    private static CameraType prevCameraType = null;

    private RsCameraClientState() {}

    public static boolean isViewing() {
        return viewing;
    }

    /** RS controller pos for the viewed camera. */
    public static BlockPos getControlPos() {
        if (!viewing) return null;
        // A stored value of 0 is treated as no position recorded, so the anchor block entity's
        // linked position is tried instead.
        if (controlPosLong != 0) return BlockPos.m_122022_(controlPosLong);

        // Fallback: if anchor BE is present, use its persisted linked control position.
        RsCameraBlockEntity be = getCameraBlockEntity();
        if (be != null) {
            BlockPos linked = be.getLinkedControlPos();
            if (linked != null) {
                // Cached so later calls skip the block entity lookup.
                controlPosLong = linked.m_121878_();
                return linked;
            }
        }
        return null;
    }

    public static boolean isZoomed() {
        // The upgrade is checked again on every call, so zoom stops as soon as the upgrade is gone
        // even if zoomed is still true.
        return viewing && zoomed && canUseZoom();
    }

    private static RsCameraBlockEntity getCameraBlockEntity() {
        Minecraft mc = Minecraft.m_91087_();
        BlockPos anchor = getAnchorPos();
        // Returns null when not viewing, since getAnchorPos is then null.
        if (mc == null || mc.f_91073_ == null || anchor == null) return null;

        BlockEntity be = mc.f_91073_.m_7702_(anchor);
        // Null if the anchor no longer holds a camera block entity, for example after it was
        // broken or is not loaded on the client.
        return (be instanceof RsCameraBlockEntity rs) ? rs : null;
    }

    public static boolean canUseZoom() {
        RsCameraBlockEntity be = getCameraBlockEntity();
        return viewing && be != null && be.hasZoomUpgrade();
    }

    public static boolean canUseNightVision() {
        RsCameraBlockEntity be = getCameraBlockEntity();
        return viewing && ((be != null && be.hasNightVisionUpgrade()) || nightVisionEnabled);
    }

    public static boolean canUseLaserDesignator() {
        RsCameraBlockEntity be = getCameraBlockEntity();
        // The server-sent flag also counts, so the designator stays usable when the block entity
        // is not available on the client.
        return viewing && ((be != null && be.hasLaserDesignatorUpgrade()) || laserDesignatorCapability);
    }

    public static boolean hasZoomCapability() {
        return canUseZoom();
    }

    public static boolean hasNightVisionCapability() {
        return canUseNightVision();
    }

    public static boolean hasLaserDesignatorCapability() {
        return canUseLaserDesignator();
    }

    /** Whether the client expects camera-owned designation mode to be enabled. */
    public static boolean isCameraDesignationModeEnabled() {
        return viewing && cameraDesignationMode && canUseLaserDesignator();
    }

    /** Client-side update of camera-owned designation mode; only enabled while viewing with the capability. */
    public static void setCameraDesignationMode(boolean enabled) {
        // A request to enable is dropped unless viewing with the designator capability.
        cameraDesignationMode = enabled && viewing && canUseLaserDesignator();
        if (!cameraDesignationMode) {
            // Leaving designation mode also deactivates the synced point.
            cameraDesignationPointActive = false;
        }
    }

    /** Current synced camera-owned designation point mode string. */
    public static String getCameraDesignationPointMode() {
        return cameraDesignationPointMode;
    }

    /** Whether the synced camera-owned point is currently active. */
    public static boolean isCameraDesignationPointActive() {
        return viewing && cameraDesignationPointActive;
    }

    /** Last synced camera-owned point. */
    public static Vec3 getCameraDesignationPoint() {
        return cameraDesignationPoint;
    }

    /** Applies synced camera-owned point state. */
    public static void setCameraDesignationPointState(String mode, boolean active, Vec3 point) {
        // A null or blank mode keeps the previous mode rather than clearing it.
        if (mode != null && !mode.isBlank()) {
            cameraDesignationPointMode = mode;
        }
        // A point cannot be active without a position.
        cameraDesignationPointActive = active && point != null;
        cameraDesignationPoint = point == null ? Vec3.f_82478_ : point;
    }

    public static int getHudColorArgb() {
        return hudColorArgb;
    }

    public static boolean isHudEnabled() {
        return hudEnabled;
    }

    public static boolean isNightVisionEnabled() {
        return viewing && nightVisionEnabled && canUseNightVision();
    }

    /** Apply NV state and update the rendered full-screen shader so the camera view follows the toggle. */
    public static void setNightVisionEnabled(boolean enabled) {
        // The stored flag stays false without night vision capability. The shader choice below
        // follows the stored flag.
        nightVisionEnabled = enabled && canUseNightVision();
        // Outside a viewing session only the flag is updated; the shader is left alone.
        if (!viewing) return;

        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null || mc.f_91063_ == null) return;
            net.minecraft.resources.ResourceLocation fx = nightVisionEnabled
                    ? new net.minecraft.resources.ResourceLocation("wariumtactics", "shaders/post/rs_green_tv.json")
                    : new net.minecraft.resources.ResourceLocation("minecraft", "shaders/post/scan_pincushion.json");
            mc.f_91063_.m_109128_(fx);
        } catch (Throwable ignored) {
            // Never let shader problems crash rendering.
        }
    }

    public static void setHudConfig(int argb, boolean enabled) {
        // Defensive: force an opaque alpha when none was sent.
        if ((argb >>> 24) == 0) argb |= 0xFF000000;
        hudColorArgb = argb;
        hudEnabled = enabled;
    }

    public static void setUpgradeCapabilities(boolean hasLaserDesignator) {
        laserDesignatorCapability = hasLaserDesignator;
        // Losing the capability also ends designation mode and drops the active point.
        if (!laserDesignatorCapability) {
            cameraDesignationMode = false;
            cameraDesignationPointActive = false;
        }
    }

    /** Returns the server-assigned camera laser carrier frequency in Hz. */
    public static int getLaserFrequencyHz() {
        return laserFrequencyHz;
    }

    /** Sets the camera laser carrier frequency in Hz, sanitized by LaserFrequency. */
    public static void setLaserFrequencyHz(int frequencyHz) {
        laserFrequencyHz = LaserFrequency.sanitize(frequencyHz);
    }

    public static void toggleZoom() {
        // Without viewing or the zoom upgrade, toggling always leaves zoom off.
        if (!viewing || !canUseZoom()) {
            zoomed = false;
            return;
        }
        zoomed = !zoomed;
    }

    /** Camera yaw (server-ish convention): 0 = +Z. Includes local mouse offset. */
    public static float getCamYaw() {
        return Mth.m_14177_(baseYaw + yawOffsetDeg);
    }

    /** Camera pitch in degrees. Includes local mouse offset. */
    public static float getCamPitch() {
        // The offset is subtracted, so a positive pitch offset tilts the view up. The total is
        // clamped, e.g. base 30 with offset -80 gives 110, which becomes 89.
        return Mth.m_14036_(basePitch - pitchOffsetDeg, -89f, 89f);
    }

    /** Local mouse yaw offset in degrees. */
    public static float getYawOffset() {
        return yawOffsetDeg;
    }

    /** Local mouse pitch offset in degrees. */
    public static float getPitchOffset() {
        return pitchOffsetDeg;
    }

    /**
     * Add a look delta (degrees). Both offsets are clamped to +/-90 degrees.
     */
    public static void applyMouseDelta(float dyawDeg, float dpitchDeg) {
        if (!viewing) return;
        yawOffsetDeg = Mth.m_14036_(yawOffsetDeg + dyawDeg, -90f, 90f);
        pitchOffsetDeg = Mth.m_14036_(pitchOffsetDeg + dpitchDeg, -90f, 90f);
    }

    /**
     * Keep the camera ray on the authoritative anchor point while viewing.
     *
     * Converts the synced world-space point into the camera block's actual mount-facing local basis,
     * including the local rotated top/bottom facing used when the block is on a Valkyrien Skies ship.
     */
    public static void trackAnchorPointFromWorldEye(net.minecraft.world.level.Level level, Vec3 ownerEye) {
        // Only runs while designation mode is on, the point is active and the point mode is
        // ANCHOR. It overwrites the mouse offsets so the view follows the point.
        if (!isCameraDesignationModeEnabled() || !isCameraDesignationPointActive()) return;
        if (!"ANCHOR".equalsIgnoreCase(cameraDesignationPointMode)) return;
        if (level == null || ownerEye == null || cameraDesignationPoint == null || !viewing) return;

        BlockPos p = getAnchorPos();
        if (p == null) return;
        BlockState st = level.m_8055_(p);
        if (st == null || !st.m_61138_(RsCameraBlock.FACING)) return;

        Direction facing = st.m_61143_(RsCameraBlock.FACING);
        Vec3 dirWorld = cameraDesignationPoint.m_82546_(ownerEye);
        // A point at the eye gives no direction, so the offsets are left unchanged.
        if (dirWorld.m_82556_() < 1e-6) return;
        dirWorld = dirWorld.m_82541_();

        // Builds forward, up and right axes for the mount. On a Valkyrien Skies ship they are
        // rotated into world space by renderDirection.
        Vec3 f = normalizeOr(renderDirection(level, p, new Vec3(facing.m_122429_(), facing.m_122430_(), facing.m_122431_())),
                new Vec3(facing.m_122429_(), facing.m_122430_(), facing.m_122431_()));
        Vec3 u = normalizeOr(renderDirection(level, p, new Vec3(0, 1, 0)), new Vec3(0, 1, 0));
        // For an UP or DOWN facing, forward is parallel to up and the cross product vanishes, so
        // fallbackRight is used. For NORTH, (0,0,-1) x (0,1,0) = (1,0,0), the same as the
        // fallback.
        Vec3 r = normalizeOr(f.m_82537_(u), fallbackRight(facing));
        // Up is rebuilt from right and forward so all three axes are perpendicular.
        u = normalizeOr(r.m_82537_(f), u);

        // x is the forward part of the direction, y the right part and z the up part.
        double x = dirWorld.m_82526_(f);
        double y = dirWorld.m_82526_(r);
        double z = dirWorld.m_82526_(u);
        double horizontal = Math.sqrt(x * x + y * y);

        // Example: a point 45 degrees right of and 45 degrees above forward gives x = y and z =
        // sqrt(x*x + y*y), so both offsets are 45.
        float nextYawOffset = (float) Math.toDegrees(Math.atan2(y, x));
        float nextPitchOffset = (float) Math.toDegrees(Math.atan2(z, horizontal));
        yawOffsetDeg = Mth.m_14036_(Mth.m_14177_(nextYawOffset), -90f, 90f);
        pitchOffsetDeg = Mth.m_14036_(nextPitchOffset, -90f, 90f);
    }

    /** Compute baseYaw/basePitch from the anchor blockstate facing. */
    public static void refreshBaseYaw(net.minecraft.world.level.Level level) {
        if (!viewing || level == null) return;
        // Called with viewing true, so anchorPosLong holds the anchor set by startViewing.
        BlockPos p = BlockPos.m_122022_(anchorPosLong);
        BlockState st = level.m_8055_(p);
        if (st == null || !st.m_61138_(RsCameraBlock.FACING)) return;

        Direction d = st.m_61143_(RsCameraBlock.FACING);

        // Fallback base angles for normal terrain/floor/wall mounts and defensive failure cases.
        float localYaw = d.m_122435_();
        float localPitch = 0f;

        // When this mount is on a loaded Valkyrien Skies ship, keep the plain local mount orientation.
        if (shouldUseCameraShipLocalAngles(level, p)) {
            baseYaw = Mth.m_14177_(localYaw);
            basePitch = localPitch;
            return;
        }

        float yaw = localYaw;
        float pitch = localPitch;

        try {
            Vec3 rd = renderDirection(level, p, new Vec3(d.m_122429_(), d.m_122430_(), d.m_122431_()));
            double len2 = rd.m_82556_();
            if (Double.isFinite(len2) && len2 > 1.0e-8) {
                double vx = rd.f_82479_;
                double vy = rd.f_82480_;
                double vz = rd.f_82481_;
                double h = Math.sqrt(vx * vx + vz * vz);
                // Facing +Z gives yaw 0, and facing +X gives -90. Straight down gives pitch 90,
                // which the clamp below turns into 89.
                yaw = (float) (Math.atan2(-vx, vz) * (180.0 / Math.PI));
                pitch = (float) (Math.atan2(-vy, h) * (180.0 / Math.PI));
            }
        } catch (Throwable ignored) {}

        baseYaw = Mth.m_14177_(yaw);
        basePitch = Mth.m_14036_(pitch, -89f, 89f);
    }

    /**
     * Returns the block direction in world space.
     * If VS is not present or gives no usable transform, returns the original direction.
     */
    private static Vec3 renderDirection(net.minecraft.world.level.Level level, BlockPos p, Vec3 local) {
        if (level == null || p == null || local == null) return local;
        try {
            if (!net.minecraftforge.fml.ModList.get().isLoaded("valkyrienskies")) return local;
            Vec3 world = com.weldaTo.compat.client.ValkyrienSkiesClientHelper.toWorldRenderDirection(level, p, local);
            // A null, near-zero or NaN result falls back to the unrotated direction. The squared
            // length fails the > test in those cases.
            return (world == null || !(world.m_82556_() > 1.0e-8)) ? local : world;
        } catch (Throwable ignored) {
            return local;
        }
    }

    private static Vec3 normalizeOr(Vec3 v, Vec3 fallback) {
        return v == null || v.m_82556_() < 1.0e-8 ? fallback : v.m_82541_();
    }

    private static Vec3 fallbackRight(Direction facing) {
        // Right-hand axis for each horizontal facing; the NORTH entry matches the cross product in
        // trackAnchorPointFromWorldEye.
        return switch (facing) {
            case NORTH -> new Vec3(1, 0, 0);
            case SOUTH -> new Vec3(-1, 0, 0);
            case EAST -> new Vec3(0, 0, 1);
            case WEST -> new Vec3(0, 0, -1);
            default -> new Vec3(1, 0, 0);
        };
    }

    private static boolean shouldUseCameraShipLocalAngles(net.minecraft.world.level.Level level, BlockPos p) {
        try {
            if (!net.minecraftforge.fml.ModList.get().isLoaded("valkyrienskies")) return false;
            return com.weldaTo.compat.client.ValkyrienSkiesClientHelper.getLoadedShipManagingPos(level, p) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }


    public static BlockPos getAnchorPos() {
        return viewing ? BlockPos.m_122022_(anchorPosLong) : null;
    }

    public static int getCameraEntityId() {
        return cameraEntityId;
    }

    /** Start viewing a camera. */
    public static void startViewing(BlockPos anchorPos, int camEntityId, BlockPos controlPos, int hudColorArgb, boolean hudEnabled, boolean hasNightVision, boolean hasLaserDesignator, int laserFrequencyHz) {
        Minecraft mc = Minecraft.m_91087_();

        // The previous camera state is saved only on the first start. Switching straight to
        // another camera keeps the player's original perspective for restoring.
        if (!viewing) {
            prevCameraEntity = (mc == null) ? null : mc.m_91288_();
            prevCameraType = (mc == null) ? null : mc.f_91066_.m_92176_();
        }

        // Keep the vanilla camera in first person so mouse input still moves the view.
        if (mc != null) {
            mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        }

        // Set before the setters below, because setNightVisionEnabled and the capability checks
        // return early or yield false unless viewing.
        viewing = true;
        anchorPosLong = (anchorPos == null) ? 0L : anchorPos.m_121878_();
        cameraEntityId = camEntityId;
        controlPosLong = (controlPos == null) ? 0L : controlPos.m_121878_();
        setHudConfig(hudColorArgb, hudEnabled);
        // Applies the capability before the designation state is reset below.
        setUpgradeCapabilities(hasLaserDesignator);
        setLaserFrequencyHz(laserFrequencyHz);
        setNightVisionEnabled(hasNightVision);

        // Reset view-local deltas and camera modifiers.
        yawOffsetDeg = 0f;
        pitchOffsetDeg = 0f;
        zoomed = false;
        cameraDesignationMode = false;
        cameraDesignationPointMode = "ANCHOR";
        cameraDesignationPointActive = false;
        cameraDesignationPoint = Vec3.f_82478_;

        // Initialize base angles immediately so the first frame is already correct.
        baseYaw = 0f;
        basePitch = 0f;
        // refreshBaseYaw needs viewing already true and a loaded level. Otherwise the base angles
        // stay 0 until it is called later.
        if (mc != null && mc.f_91073_ != null && anchorPos != null) {
            refreshBaseYaw(mc.f_91073_);
        }
    }

    /** Stop viewing and restore the player camera. */
    public static void stopViewing() {
        Minecraft mc = Minecraft.m_91087_();
        // Runs first so viewing is already false when the camera is handed back.
        clearLocalStateOnly();

        if (mc != null && mc.f_91074_ != null) {
            mc.m_91118_(mc.f_91074_);
        }
        // Restore perspective.
        if (mc != null && prevCameraType != null) {
            mc.f_91066_.m_92157_(prevCameraType);
        }
        prevCameraEntity = null;
        prevCameraType = null;
    }

    /** Local-only reset for disconnect/world change. Must not send C2S packets. */
    public static void forceResetForDisconnectOrWorldChange() {
        Minecraft mc = Minecraft.m_91087_();

        // Clear client state before optionally restoring camera state.
        clearLocalStateOnly();

        // Do not preserve the old camera entity across worlds.
        prevCameraEntity = null;

        if (mc != null && prevCameraType != null) {
            try { mc.f_91066_.m_92157_(prevCameraType); } catch (Throwable ignored) {}
        }
        prevCameraType = null;

        if (mc != null && mc.f_91074_ != null) {
            try { mc.m_91118_(mc.f_91074_); } catch (Throwable ignored) {}
        }
    }

    private static void clearLocalStateOnly() {
        // Also clear camera-entity-owned designators when viewing state is reset.
        FriendlyPaintClientState.clearRemote();

        viewing = false;
        anchorPosLong = 0L;
        cameraEntityId = -1;
        controlPosLong = 0L;
        yawOffsetDeg = 0f;
        pitchOffsetDeg = 0f;
        zoomed = false;

        baseYaw = 0f;
        basePitch = 0f;

        // These values must match the field initializers so a new session starts from the same
        // defaults.
        hudColorArgb = 0xFF55FF55;
        hudEnabled = true;
        nightVisionEnabled = false;
        laserDesignatorCapability = false;
        laserFrequencyHz = 100;
        cameraDesignationMode = false;
        cameraDesignationPointMode = "ANCHOR";
        cameraDesignationPointActive = false;
        cameraDesignationPoint = Vec3.f_82478_;
    }
}

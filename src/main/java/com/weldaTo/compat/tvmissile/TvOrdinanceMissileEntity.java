/*
 * A player-steered missile that flies straight through a short launch hold, then turns toward a
 * yaw and pitch fed in by setDesiredView, and coasts once guidance ends. launch builds it, spawns
 * a linked TvMissileCameraEntity and registers both with TvMissileViewState. Each server-side
 * update queues chunk force-loads, rewrites velocity in applyTvGuidance, lets the inherited
 * projectile update move it, then sends a camera pose back through TvMissileViewState. Late hits,
 * being blocked, the age limit or selfDestruct all reach explode, which stops the view, detonates
 * and discards the missile and its camera.
 */
package com.weldaTo.compat.tvmissile;

import com.weldaTo.ModEntities;
import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.WariumExplosionCompat;
import com.weldaTo.compat.laserdesignator.LaserDesignationHitConfirmS2CPacket;

import java.util.Optional;
import java.util.UUID;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import rbasamoyai.ritchiesprojectilelib.RitchiesProjectileLib;

public class TvOrdinanceMissileEntity extends AbstractArrow implements ItemSupplier, TvGuidedOrdnanceEntity {
    public static final float LAUNCH_SPEED = 2.25F;
    /**
     * Smallest upward angle, in degrees, a launch direction is raised to by
     * withMinimumLaunchPitch; straight-down or straight-up vectors are left alone.
     */
    public static final float MIN_LAUNCH_UP_PITCH_DEGREES = 4.0F;
    /**
     * While the age counter f_19797_ is at most this value, applyTvGuidance flies along
     * launchHoldDirection and setDesiredView ignores input, except at age 0 when launch sets the
     * first view.
     */
    public static final int LAUNCH_STRAIGHT_HOLD_TICKS = 10;
    /**
     * Block hits up to this age are ignored entirely, and the blocked check in m_8119_ only starts
     * after it.
     */
    public static final int LAUNCH_COLLISION_GRACE_TICKS = 6;
    /**
     * Guidance, fuel and the age limit all use 140, so at age 140 the missile explodes on the same
     * update that burnout would begin at 141.
     */
    public static final int SELF_DESTRUCT_TICKS = 140;
    public static final int MOTOR_BURN_TICKS = 140;
    public static final int GUIDANCE_ACTIVE_TICKS = MOTOR_BURN_TICKS;
    /**
     * Speed is clamped to [1.85, 5.25] while holding or steering; coasting lowers the floor to
     * 1.85 × 0.65 = 1.2025.
     */
    public static final double MIN_SPEED = 1.85;
    public static final double MAX_SPEED = 5.25;
    /**
     * Steering multiplies speed by this per update, so from 2.25 it reaches the 5.25 cap after
     * about 71 updates (2.25 × 1.012^71 ≈ 5.25).
     */
    public static final double THRUST_PER_TICK = 1.012;
    /**
     * Largest change per update toward desiredYaw and desiredPitch, applied in approachDegrees
     * before the direction blend.
     */
    public static final float MAX_YAW_TURN_DEGREES_PER_TICK = 1.25F;
    public static final float MAX_PITCH_TURN_DEGREES_PER_TICK = 1.05F;
    /**
     * Weight of the commanded direction in blendDirections; the remaining 0.32 keeps the current
     * velocity direction.
     */
    public static final float VELOCITY_DIRECTION_LERP = 0.68F;
    /**
     * Every third update, a 3×3 chunk square (radius 1) is queued around the missile and another
     * around the point six velocity steps ahead.
     */
    public static final int CHUNKLOAD_INTERVAL_TICKS = 3;
    public static final int CHUNKLOAD_RADIUS_CHUNKS = 1;
    public static final int CHUNKLOAD_LOOKAHEAD_TICKS = 6;

    private static final String NBT_CONTROLLER = "WT_TV_Controller";
    private static final String NBT_CAMERA_ID = "WT_TV_CameraId";
    private static final String NBT_DESIRED_YAW = "WT_TV_DesiredYaw";
    private static final String NBT_DESIRED_PITCH = "WT_TV_DesiredPitch";

    /**
     * UUID of the steering player; null means uncontrolled, which skips hit confirmation.
     */
    private UUID controllerUuid;
    /**
     * Entity id of the linked camera, or -1 when there is none; ids are not kept across a reload.
     */
    private int cameraEntityId = -1;
    /**
     * Target heading in degrees, wrapped for yaw and clamped to ±89 for pitch by setDesiredView.
     */
    private float desiredYaw;
    private float desiredPitch;
    /**
     * Direction flown during the launch hold; not saved, so after a reload during the hold it is
     * rebuilt from current motion or +Z.
     */
    private Vec3 launchHoldDirection;
    /**
     * Set while stopControllerView runs so a nested call returns at once instead of calling
     * stopForMissile again.
     */
    private boolean stoppingView;

    public TvOrdinanceMissileEntity(EntityType<? extends TvOrdinanceMissileEntity> type, Level level) {
        super(type, level);
        // All constructors disallow pickup and set the m_20242_ flag; m_8119_ sets the flag again
        // on every update.
        this.f_36705_ = Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    public TvOrdinanceMissileEntity(EntityType<? extends TvOrdinanceMissileEntity> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
        this.f_36705_ = Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    public TvOrdinanceMissileEntity(EntityType<? extends TvOrdinanceMissileEntity> type, double x, double y, double z, Level level) {
        super(type, x, y, z, level);
        this.f_36705_ = Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Builds the spawn packet through Forge NetworkHooks.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public ItemStack m_7846_() {
        // Supplies a nose-warhead stack, presumably for rendering through ItemSupplier.
        return new ItemStack(TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD.get());
    }

    @Override
    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    @Override
    public Optional<UUID> getControllerUuid() {
        return Optional.ofNullable(this.controllerUuid);
    }

    @Override
    public int getCameraEntityId() {
        return this.cameraEntityId;
    }

    public void setCameraEntityId(int cameraEntityId) {
        this.cameraEntityId = cameraEntityId;
        // The id is also mirrored into persistent data, separate from the tag written by m_7380_.
        this.getPersistentData().m_128405_(NBT_CAMERA_ID, cameraEntityId);
    }

    public void setController(ServerPlayer player) {
        if (player == null) {
            // Passing null clears the controller instead of storing a null UUID.
            this.clearController();
            return;
        }
        this.controllerUuid = player.m_20148_();
        // Besides recording the UUID, the player is passed to m_5602_ and the UUID is mirrored
        // into persistent data.
        this.m_5602_(player);
        this.getPersistentData().m_128362_(NBT_CONTROLLER, this.controllerUuid);
    }

    public void clearController() {
        this.controllerUuid = null;
        this.getPersistentData().m_128473_(NBT_CONTROLLER);
    }

    @Override
    public boolean m_6459_(ServerPlayer player) {
        // The controlling player always gets true; any other player falls through to the inherited
        // check.
        if (player != null && this.controllerUuid != null && this.controllerUuid.equals(player.m_20148_())) {
            return true;
        }
        return super.m_6459_(player);
    }

    public void setDesiredView(float yaw, float pitch) {
        // Input is dropped after guidance burns out and during ages 1 to 10; at age 0 it is
        // accepted, which is how launch seeds the initial heading.
        if (this.hasGuidanceBurnedOut() || this.f_19797_ > 0 && this.f_19797_ <= LAUNCH_STRAIGHT_HOLD_TICKS) return;
        this.desiredYaw = Mth.m_14177_(yaw);
        this.desiredPitch = Mth.m_14036_(pitch, -89.0F, 89.0F);
        this.getPersistentData().m_128350_(NBT_DESIRED_YAW, this.desiredYaw);
        this.getPersistentData().m_128350_(NBT_DESIRED_PITCH, this.desiredPitch);

    }

    @Override
    public void m_8119_() {
        // Reapplied each update so the flag stays set regardless of outside changes.
        this.m_20242_(true);

        // Velocity is changed before the inherited update so the new motion is used for this
        // update's movement.
        if (!this.m_9236_().f_46443_) {
            this.queueTvMissileChunkloads();
            this.applyTvGuidance();
        }

        super.m_8119_();
        // Rotation is realigned after movement so yaw and pitch track the velocity the inherited
        // update left.
        this.updateRotationFromMotion();

        if (!this.m_9236_().f_46443_) {
            this.sendCameraPoseToController();
            this.playFlightSounds();
        }
        this.spawnFlightParticles();

        if (!this.m_9236_().f_46443_) {
            // Being blocked only counts after the grace period and is passed on as an impact, so
            // the controller also gets a hit confirmation.
            boolean blockedAfterLaunch = this.f_19797_ > LAUNCH_COLLISION_GRACE_TICKS && this.m_5830_();
            if (this.f_19797_ >= SELF_DESTRUCT_TICKS || blockedAfterLaunch) {
                this.explode(blockedAfterLaunch);
            }
        }
    }

    private void queueTvMissileChunkloads() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Only ages that are multiples of 3 queue chunks, e.g. 0, 3, 6.
        if (this.f_19797_ % CHUNKLOAD_INTERVAL_TICKS != 0) return;

        Vec3 currentPos = this.m_20182_();
        queueChunkArea(level, currentPos, CHUNKLOAD_RADIUS_CHUNKS);

        Vec3 motion = this.m_20184_();
        // The lookahead square is skipped when the missile is almost stationary; at 5.25 per
        // update it lies 31.5 blocks ahead.
        if (motion.m_82556_() > 0.000001D) {
            Vec3 aheadPos = currentPos.m_82549_(motion.m_82490_(CHUNKLOAD_LOOKAHEAD_TICKS));
            queueChunkArea(level, aheadPos, CHUNKLOAD_RADIUS_CHUNKS);
        }
    }

    private Vec3 predictedCameraPosition(Vec3 ordnancePos, Vec3 motion) {
        Vec3 look = motion;
        // Falls back from motion to the stored rotation, then m_20154_, then +Z, so the result is
        // never built from a zero vector.
        if (look.m_82556_() < 0.000001D) look = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        if (look.m_82556_() < 0.000001D) look = this.m_20154_();
        if (look.m_82556_() < 0.000001D) look = new Vec3(0.0D, 0.0D, 1.0D);
        look = look.m_82541_();

        // Places the camera 2.35 blocks ahead along the flight direction and 0.07 above it.
        return ordnancePos
            .m_82549_(look.m_82490_(2.35D))
            .m_82520_(0.0D, 0.07D, 0.0D);
    }

    private void sendCameraPoseToController() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Nothing is sent until launch has stored a camera id.
        if (this.cameraEntityId < 0) return;
        Vec3 motion = this.m_20184_();
        Vec3 cameraPos = this.predictedCameraPosition(this.m_20182_(), motion);
        // Yaw and pitch come from velocity when moving, so the view follows the flight path rather
        // than the stored rotation.
        float yaw = motion.m_82556_() > 0.000001D ? yawFromVector(motion) : this.m_146908_();
        float pitch = motion.m_82556_() > 0.000001D ? pitchFromVector(motion) : this.m_146909_();
        TvMissileViewState.sendPoseToController(level, this, this.cameraEntityId, cameraPos, yaw, pitch, this.remainingFuelPercent());
    }

    private static void queueChunkArea(ServerLevel level, Vec3 pos, int radiusChunks) {
        ChunkPos center = new ChunkPos(BlockPos.m_274446_(pos));
        // A negative radius is treated as 0, queuing just the centre chunk; radius 1 queues 9
        // chunks.
        int radius = Math.max(0, radiusChunks);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                RitchiesProjectileLib.queueForceLoad(level, center.f_45578_ + dx, center.f_45579_ + dz);
            }
        }
    }

    private void applyTvGuidance() {
        Vec3 currentMotion = this.m_20184_();
        double speed = currentMotion.m_82553_();
        // A non-finite or nearly zero speed is replaced by MIN_SPEED so a stalled missile gets
        // moving again.
        if (!Double.isFinite(speed) || speed < 0.05D) speed = MIN_SPEED;

        // After burnout the heading is frozen: speed decays by 0.2% per update down to 1.2025 and
        // desiredYaw/desiredPitch are ignored.
        if (this.hasGuidanceBurnedOut()) {
            Vec3 coastDir = currentMotion.m_82556_() > 0.000001D
                ? currentMotion.m_82541_()
                : Vec3.m_82498_(this.m_146909_(), this.m_146908_()).m_82541_();

            speed = Mth.m_14008_(speed * 0.998D, MIN_SPEED * 0.65D, MAX_SPEED);
            this.m_20256_(coastDir.m_82490_(speed));

            float coastYaw = yawFromVector(coastDir);
            float coastPitch = pitchFromVector(coastDir);
            this.m_146922_(coastYaw);
            this.m_146926_(coastPitch);
            // Previous rotation is set equal to the current one so there is no lag between the two
            // values.
            this.f_19859_ = coastYaw;
            this.f_19860_ = coastPitch;
            return;
        }

        if (this.f_19797_ <= LAUNCH_STRAIGHT_HOLD_TICKS) {
            Vec3 holdDir = this.launchHoldDirection;
            // A missing, non-finite or zero hold direction is rebuilt from current motion, or +Z
            // if stopped, and stored for the later hold updates.
            if (!isFinite(holdDir) || holdDir.m_82556_() <= 0.00000001D) {
                holdDir = currentMotion.m_82556_() > 0.000001D ? currentMotion.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                holdDir = holdDir.m_82541_();
            }
            this.launchHoldDirection = holdDir;

            // During the hold speed is at least LAUNCH_SPEED, then clamped, so 2.25 stays 2.25 and
            // 3.0 stays 3.0.
            speed = Mth.m_14008_(Math.max(speed, LAUNCH_SPEED), MIN_SPEED, MAX_SPEED);
            this.m_20256_(holdDir.m_82490_(speed));

            float holdYaw = yawFromVector(holdDir);
            float holdPitch = pitchFromVector(holdDir);
            this.m_146922_(holdYaw);
            this.m_146926_(holdPitch);
            this.f_19859_ = holdYaw;
            this.f_19860_ = holdPitch;
            return;
        }

        float currentYaw;
        float currentPitch;
        // The current heading is taken from velocity when moving and from stored rotation only
        // when nearly stopped.
        if (currentMotion.m_82556_() > 0.000001D) {
            currentYaw = yawFromVector(currentMotion);
            currentPitch = pitchFromVector(currentMotion);
        } else {
            currentYaw = this.m_146908_();
            currentPitch = this.m_146909_();
        }

        // Each axis steps at most its per-update limit: from yaw 10 toward 30 it becomes 11.25.
        float nextYaw = approachDegrees(currentYaw, this.desiredYaw, MAX_YAW_TURN_DEGREES_PER_TICK);
        float nextPitch = approachDegrees(currentPitch, this.desiredPitch, MAX_PITCH_TURN_DEGREES_PER_TICK);
        // Pitch is clamped again so the commanded direction never becomes exactly vertical.
        nextPitch = Mth.m_14036_(nextPitch, -89.0F, 89.0F);

        speed = Mth.m_14008_(speed * THRUST_PER_TICK, MIN_SPEED, MAX_SPEED);

        Vec3 currentDir = currentMotion.m_82556_() > 0.000001D
            ? currentMotion.m_82541_()
            : Vec3.m_82498_(currentPitch, currentYaw).m_82541_();
        Vec3 commandedDir = Vec3.m_82498_(nextPitch, nextYaw).m_82541_();
        // The result lies between the current direction and the one-step turn, so the actual turn
        // per update is about 68% of the allowed step.
        Vec3 nextDir = blendDirections(currentDir, commandedDir, VELOCITY_DIRECTION_LERP);
        float actualYaw = yawFromVector(nextDir);
        float actualPitch = pitchFromVector(nextDir);

        // Velocity, rotation and previous rotation are all set from the blended direction, keeping
        // them in agreement.
        this.m_20256_(nextDir.m_82490_(speed));
        this.m_146922_(actualYaw);
        this.m_146926_(actualPitch);
        this.f_19859_ = actualYaw;
        this.f_19860_ = actualPitch;
    }

    private boolean hasGuidanceBurnedOut() {
        // True from age 141 onward.
        return this.f_19797_ > GUIDANCE_ACTIVE_TICKS;
    }

    private void updateRotationFromMotion() {
        Vec3 motion = this.m_20184_();
        // Nearly stationary motion leaves rotation unchanged instead of deriving angles from a
        // zero vector.
        if (motion.m_82556_() <= 0.000001D) return;
        // The rotation before this update is copied to previous rotation first so the change is
        // kept between the two.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        float yaw = yawFromVector(motion);
        float pitch = pitchFromVector(motion);
        this.m_146922_(yaw);
        this.m_146926_(pitch);
    }

    private static float yawFromVector(Vec3 v) {
        // Converts the angle from m_14136_ of (-x, z) to degrees.
        return (float) (Mth.m_14136_(-v.f_82479_, v.f_82481_) * (180.0D / Math.PI));
    }

    private static float pitchFromVector(Vec3 v) {
        double horiz = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        // Uses -y against the horizontal length, so rising vectors produce negative pitch.
        return (float) (Mth.m_14136_(-v.f_82480_, horiz) * (180.0D / Math.PI));
    }

    private static Vec3 blendDirections(Vec3 currentDir, Vec3 commandedDir, float lerp) {
        double alpha = Mth.m_14008_((double) lerp, 0.0D, 1.0D);
        Vec3 blended = currentDir.m_82490_(1.0D - alpha).m_82549_(commandedDir.m_82490_(alpha));
        // If the blend cancels out, e.g. opposite unit vectors at a weight of 0.5, or is not
        // finite, the commanded direction is used instead.
        if (!isFinite(blended) || blended.m_82556_() <= 0.00000001D) return commandedDir;
        return blended.m_82541_();
    }

    private static boolean isFinite(Vec3 v) {
        return v != null && Double.isFinite(v.f_82479_) && Double.isFinite(v.f_82480_) && Double.isFinite(v.f_82481_);
    }

    private int remainingFuelPercent() {
        // Linear from 100 down to 0: age 0 gives 100, age 70 gives 50, age 139 rounds up to 1 and
        // age 140 or more gives 0.
        int remainingTicks = Math.max(0, MOTOR_BURN_TICKS - this.f_19797_);
        return Mth.m_14045_((int) Math.ceil((remainingTicks * 100.0D) / (double) MOTOR_BURN_TICKS), 0, 100);
    }

    private static Vec3 withMinimumLaunchPitch(Vec3 dir) {
        // Null, non-finite or zero input falls back to straight up.
        Vec3 normalized = dir != null && isFinite(dir) && dir.m_82556_() > 0.000001D ? dir.m_82541_() : new Vec3(0.0D, 1.0D, 0.0D);
        double horizontal = Math.sqrt(normalized.f_82479_ * normalized.f_82479_ + normalized.f_82481_ * normalized.f_82481_);
        // Vertical vectors have no horizontal part to rescale and are returned unchanged.
        if (!Double.isFinite(horizontal) || horizontal < 0.000001D) return normalized;

        double minY = Math.sin(Math.toRadians(MIN_LAUNCH_UP_PITCH_DEGREES));
        if (normalized.f_82480_ >= minY) return normalized;

        // Keeps the horizontal heading but rescales it to cos 4° and sets y to sin 4°: (1, 0, 0)
        // becomes about (0.9976, 0.0698, 0).
        double horizontalScale = Math.cos(Math.toRadians(MIN_LAUNCH_UP_PITCH_DEGREES)) / horizontal;
        return new Vec3(normalized.f_82479_ * horizontalScale, minY, normalized.f_82481_ * horizontalScale).m_82541_();
    }

    private static float approachDegrees(float current, float target, float maxStep) {
        // The wrapped difference is clamped to ±maxStep, then the sum is wrapped again.
        float delta = Mth.m_14177_(target - current);
        if (delta > maxStep) delta = maxStep;
        if (delta < -maxStep) delta = -maxStep;
        return Mth.m_14177_(current + delta);
    }

    private void spawnFlightParticles() {
        // Only runs when f_46443_ is true, and stops past the age limit.
        if (!this.m_9236_().f_46443_ || this.f_19797_ > SELF_DESTRUCT_TICKS) return;
        // No trail is drawn while this missile is the one being viewed.
        if (TvMissileClientState.isViewingOrdnance(this.m_19879_())) return;

        try {
            SimpleParticleType smoke = (SimpleParticleType) CrustyChunksModParticleTypes.CAMP_SMOKE.get();
            SimpleParticleType flame = (SimpleParticleType) CrustyChunksModParticleTypes.ROCKET_FLAME.get();
            Vec3 motion = this.m_20184_();
            this.m_9236_().m_7106_(flame, this.m_20185_(), this.m_20186_(), this.m_20189_(), motion.f_82479_, motion.f_82480_, motion.f_82481_);
            // Flame every update, smoke on even ages drifting back at 8% of the velocity; any
            // Throwable from lookup or spawning is ignored so flight continues.
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(smoke, this.m_20185_(), this.m_20186_(), this.m_20189_(), -motion.f_82479_ * 0.08D, -motion.f_82480_ * 0.08D, -motion.f_82481_ * 0.08D);
            }
        } catch (Throwable ignored) {
        }
    }

    private void playFlightSounds() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Sounds play on ages that are multiples of 5, up to the age limit.
        if (this.f_19797_ > SELF_DESTRUCT_TICKS || this.f_19797_ % 5 != 0) return;

        // Pitch drops from 1.35 at age 0 to 0.85 at age 70 and reaches the 0.45 floor at age 126.
        float pitch = Mth.m_14036_(1.35F - (this.f_19797_ / (float) SELF_DESTRUCT_TICKS), 0.45F, 1.35F);
        SoundEvent flight = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "rocketflight"));
        if (flight != null) {
            level.m_5594_(null, this.m_20183_(), flight, SoundSource.NEUTRAL, 15.0F, pitch);
        }

        // Every tenth age also plays the far sound at a larger volume.
        if (this.f_19797_ % 10 == 0) {
            SoundEvent far = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "rocketfar"));
            if (far != null) {
                level.m_5594_(null, this.m_20183_(), far, SoundSource.NEUTRAL, 40.0F, pitch);
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Entity hits explode before the inherited handling runs.
        this.explode(true);
        super.m_5790_(result);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Block hits during the grace period are skipped entirely, without the inherited handling
        // or an explosion.
        if (this.f_19797_ <= LAUNCH_COLLISION_GRACE_TICKS) {
            return;
        }
        super.m_8060_(result);
        this.explode(true);
    }

    private void explode() {
        this.explode(false);
    }

    private void explode(boolean impact) {
        // The m_213877_ guard stops a second explosion once m_146870_ has run, e.g. a hit landing
        // on the age-limit update.
        if (this.m_213877_()) return;
        Level level = this.m_9236_();
        if (!level.f_46443_) {
            // Only impacts send a hit confirmation; the age limit and selfDestruct do not.
            if (impact && level instanceof ServerLevel serverLevel) {
                this.sendHitConfirmToController(serverLevel);
            }
            if (level instanceof ServerLevel serverLevel) {
                TvMissileViewState.stopForMissile(serverLevel, this, true, true);
            } else {
                this.stopControllerView(true);
            }
            WariumExplosionCompat.large(level, this.m_20185_(), this.m_20186_(), this.m_20189_());
            // The camera is discarded before the missile so its id is still set.
            this.discardLinkedCamera();
            this.m_146870_();
        }
    }

    private void sendHitConfirmToController(ServerLevel level) {
        if (level == null || this.controllerUuid == null) return;

        // Returns quietly if the controlling player cannot be found.
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(this.controllerUuid);
        if (player != null) {
            ModNetworking.sendToPlayer(player, new LaserDesignationHitConfirmS2CPacket());
        }
    }

    public void stopControllerView(boolean removeCamera) {
        if (this.stoppingView) {
            return;
        }

        this.stoppingView = true;
        // Without a ServerLevel nothing is stopped; the flag is still set and cleared.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            TvMissileViewState.stopForMissile(serverLevel, this, removeCamera, false);
        }
        this.stoppingView = false;
    }

    @Override
    public void selfDestruct() {
        this.explode();
    }

    private void discardLinkedCamera() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (this.cameraEntityId < 0) return;
        // A camera that is already gone is skipped, and the id is reset to -1 either way.
        Entity camera = level.m_6815_(this.cameraEntityId);
        if (camera != null) {
            camera.m_146870_();
        }
        this.cameraEntityId = -1;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On the server, a removal not yet marked removed first stops the controller view and
        // removes the camera.
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.stopControllerView(true);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The controller key is omitted when there is none, so loading leaves controllerUuid
        // unchanged.
        if (this.controllerUuid != null) {
            tag.m_128362_(NBT_CONTROLLER, this.controllerUuid);
        }
        tag.m_128405_(NBT_CAMERA_ID, this.cameraEntityId);
        tag.m_128350_(NBT_DESIRED_YAW, this.desiredYaw);
        tag.m_128350_(NBT_DESIRED_PITCH, this.desiredPitch);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(NBT_CONTROLLER)) {
            this.controllerUuid = tag.m_128342_(NBT_CONTROLLER);
        }
        // Entity ids are only valid for the running session, so a saved camera id is not restored.
        this.cameraEntityId = -1;
        this.desiredYaw = tag.m_128457_(NBT_DESIRED_YAW);
        this.desiredPitch = tag.m_128457_(NBT_DESIRED_PITCH);
    }

    public static TvOrdinanceMissileEntity launch(ServerLevel level, Vec3 spawnPos, Vec3 launchDirection, ServerPlayer controller) {
        return launch(level, spawnPos, launchDirection, controller, false);
    }

    public static TvOrdinanceMissileEntity launch(ServerLevel level, Vec3 spawnPos, Vec3 launchDirection, ServerPlayer controller, boolean forceServerPoseCamera) {
        // The missile is positioned, aimed and given its controller before it is added to the
        // level, and the camera is created only after that.
        TvOrdinanceMissileEntity missile = new TvOrdinanceMissileEntity(ModEntities.TV_ORDINANCE_MISSILE.get(), level);
        missile.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        missile.m_20242_(true);
        missile.f_36705_ = Pickup.DISALLOWED;
        missile.m_36781_(8.0D);
        missile.m_36735_(2);

        // The launch direction is first lifted to at least 4 degrees above horizontal, then used
        // for hold direction, initial view, rotation and velocity.
        Vec3 dir = withMinimumLaunchPitch(launchDirection);
        float yaw = yawFromVector(dir);
        float pitch = pitchFromVector(dir);
        missile.launchHoldDirection = dir;
        // Called at age 0, so the launch-hold check lets it through.
        missile.setDesiredView(yaw, pitch);
        missile.m_146922_(yaw);
        missile.m_146926_(pitch);
        missile.f_19859_ = yaw;
        missile.f_19860_ = pitch;
        missile.m_20256_(dir.m_82490_(LAUNCH_SPEED));
        missile.f_19812_ = true;
        if (controller != null) {
            missile.setController(controller);
        }

        level.m_7967_(missile);

        TvMissileCameraEntity camera = new TvMissileCameraEntity(level, missile);
        camera.setLinkedMissileId(missile.m_19879_());
        level.m_7967_(camera);
        // The missile records the camera id only after the camera is added, linking the two both
        // ways.
        missile.setCameraEntityId(camera.m_19879_());

        playLaunchSounds(level, spawnPos);

        if (controller != null) {
            // The view only starts when a controller was given; an uncontrolled missile still gets
            // a camera.
            TvMissileViewState.start(controller, missile, camera, yaw, pitch, forceServerPoseCamera);
        }
        return missile;
    }

    private static void playLaunchSounds(ServerLevel level, Vec3 spawnPos) {
        SoundEvent launch = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "heavylaunch"));
        // Falls back to a built-in sound when the named sound is not registered.
        if (launch == null) launch = SoundEvents.f_11932_;
        level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, launch, SoundSource.NEUTRAL, 12.0F, 1.0F);
    }

}

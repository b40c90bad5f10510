/*
 * Spawns and flies a player-guided glide bomb that explodes on impact or when its timer runs out.
 * launch() places the bomb with a straight-down drop velocity and a preset glide attitude, links a
 * camera entity to it in both directions, and starts the controller's view. On each server tick it
 * queues forced chunk loads around its position and a predicted point ahead. It then turns its
 * glide attitude toward the controller's desired yaw and pitch at a limited rate and derives the
 * next velocity from an elytra-style flight model. After the superclass step it pushes the camera
 * pose and a fuel percentage to the controller. explode() stops the view, creates the blast,
 * discards the camera and removes the bomb.
 */
package com.weldaTo.compat.tvmissile;

import com.weldaTo.ModEntities;
import com.weldaTo.compat.WariumExplosionCompat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import rbasamoyai.ritchiesprojectilelib.RitchiesProjectileLib;

public class TvOrdinanceBombEntity extends AbstractArrow implements ItemSupplier, TvGuidedOrdnanceEntity {
    /**
     * Fallback velocity of 0.08 blocks per tick straight down, used when the motion is non-finite
     * or near zero and as the release velocity at launch.
     */
    private static final double STALLED_DROP_SPEED = 0.08D;

    /**
     * 20 * 40 = 800 ticks; this is both the self-destruct limit and the denominator of
     * remainingFuelPercent.
     */
    public static final int SELF_DESTRUCT_TICKS = 20 * 40;
    /**
     * While the tick counter is at most 6, block hits are ignored and the m_5830_ check in m_8119_
     * cannot trigger an explosion.
     */
    public static final int LAUNCH_COLLISION_GRACE_TICKS = 6;
    public static final double MAX_GLIDE_SPEED = 4.25D;
    /**
     * These constants drive applyVanillaElytraFlight; a horizontal drag of 1.0 leaves horizontal
     * speed unchanged, while vertical speed is multiplied by 0.9899 each tick.
     */
    public static final double ELYTRA_GRAVITY_PER_TICK = 0.08D;
    public static final double ELYTRA_LEVEL_LIFT_PER_TICK = 0.045D;
    public static final double ELYTRA_DIVE_FORWARD_CONVERSION = 0.10D;
    public static final double ELYTRA_CLIMB_CONVERSION = 0.012D;
    public static final double ELYTRA_CLIMB_VERTICAL_MULTIPLIER = 1.50D;
    public static final double ELYTRA_HORIZONTAL_ALIGNMENT = 0.06D;
    public static final double PRE_SUPER_HORIZONTAL_DRAG = 1.0D;
    public static final double PRE_SUPER_VERTICAL_DRAG = 0.9899D;

    /**
     * Negative pitch raises the nose, which is the case that triggers the climb branch of the
     * flight model, so the glide attitude allows at most 32 degrees up and 82 degrees down.
     */
    public static final float MIN_GLIDE_PITCH_DEGREES = -32.0F;
    public static final float MAX_GLIDE_PITCH_DEGREES = 82.0F;
    public static final float MAX_YAW_TURN_PER_TICK = 3.25F;
    /**
     * Lowering pitch toward a smaller target (nose up) moves only 0.8 degrees per tick, while
     * raising it (nose down) moves 2.6 degrees per tick.
     */
    public static final float MAX_PITCH_UP_TURN_PER_TICK = 0.8F;
    public static final float MAX_PITCH_DOWN_TURN_PER_TICK = 2.6F;

    /**
     * Every 3rd tick, a 3x3 chunk area is queued around the bomb and another around where it would
     * be 5 ticks ahead.
     */
    public static final int CHUNKLOAD_INTERVAL_TICKS = 3;
    public static final int CHUNKLOAD_RADIUS_CHUNKS = 1;
    public static final int CHUNKLOAD_LOOKAHEAD_TICKS = 5;

    private static final String NBT_CONTROLLER = "WT_TV_Controller";
    private static final String NBT_CAMERA_ID = "WT_TV_CameraId";
    private static final String NBT_DESIRED_YAW = "WT_TV_DesiredYaw";
    private static final String NBT_DESIRED_PITCH = "WT_TV_DesiredPitch";
    private static final String NBT_GLIDE_YAW = "WT_TV_GlideYaw";
    private static final String NBT_GLIDE_PITCH = "WT_TV_GlidePitch";

    private UUID controllerUuid;
    /**
     * -1 means no linked camera; sendCameraPoseToController and discardLinkedCamera both skip in
     * that case.
     */
    private int cameraEntityId = -1;
    private float desiredYaw;
    private float desiredPitch;
    private float glideYaw;
    private float glidePitch;
    /**
     * Once true, the glide angles are not re-seeded from motion; launch sets it directly so the
     * straight-down release velocity does not pull the pitch to the 82-degree limit.
     */
    private boolean glideAttitudeInitialized;
    /**
     * Guard that makes nested stopControllerView calls return while a stop is already running.
     */
    private boolean stoppingView;

    public TvOrdinanceBombEntity(EntityType<? extends TvOrdinanceBombEntity> type, Level level) {
        super(type, level);
        // The same m_20242_(true) call is repeated in launch and at the start of every tick.
        this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    public TvOrdinanceBombEntity(EntityType<? extends TvOrdinanceBombEntity> type, LivingEntity shooter,
                                 Level level) {
        super(type, shooter, level);
        this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    public TvOrdinanceBombEntity(EntityType<? extends TvOrdinanceBombEntity> type, double x, double y,
                                 double z, Level level) {
        super(type, x, y, z, level);
        this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        this.m_20242_(true);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack((ItemLike) TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD.get());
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

    @Override
    public void setCameraEntityId(int cameraEntityId) {
        this.cameraEntityId = cameraEntityId;
        // The ID is written both to the field and to persistent data; m_7380_ saves the field, and
        // m_7378_ resets it to -1.
        this.getPersistentData().m_128405_(NBT_CAMERA_ID, cameraEntityId);
    }

    public void setController(ServerPlayer player) {
        if (player == null) {
            // A null player clears the controller instead of setting it.
            this.clearController();
            return;
        }
        this.controllerUuid = player.m_20148_();
        this.m_5602_(player);
        this.getPersistentData().m_128362_(NBT_CONTROLLER, this.controllerUuid);
    }

    @Override
    public void clearController() {
        this.controllerUuid = null;
        this.getPersistentData().m_128473_(NBT_CONTROLLER);
    }

    @Override
    public boolean m_6459_(ServerPlayer player) {
        // The controller always passes this check, whatever the superclass would decide; every
        // other player falls through to the superclass.
        if (player != null && this.controllerUuid != null && this.controllerUuid.equals(player.m_20148_())) {
            return true;
        }
        return super.m_6459_(player);
    }

    @Override
    public void setDesiredView(float yaw, float pitch) {
        // Yaw is wrapped with the same helper approachDegrees uses, and pitch is held to ±89;
        // guidance later narrows pitch further to -32..82, so a desired pitch of 89 is flown as
        // 82.
        this.desiredYaw = Mth.m_14177_(yaw);
        this.desiredPitch = Mth.m_14036_(pitch, -89.0F, 89.0F);
        this.getPersistentData().m_128350_(NBT_DESIRED_YAW, this.desiredYaw);
        this.getPersistentData().m_128350_(NBT_DESIRED_PITCH, this.desiredPitch);
    }

    @Override
    public void m_8119_() {
        this.m_20242_(true);
        // Guidance runs before the superclass tick so that the superclass moves the bomb with the
        // freshly computed velocity.
        if (!this.m_9236_().f_46443_) {
            this.queueTvBombChunkloads();
            this.applyTvGlideGuidance();
        }
        super.m_8119_();
        // The glide attitude is applied again after the superclass step, so the entity's rotation
        // ends the tick on the glide angles rather than on whatever the superclass left.
        this.updateRotationFromGlideAttitude();
        if (!this.m_9236_().f_46443_) {
            this.sendCameraPoseToController();
        }
        // The bomb explodes at tick 800, or earlier once past the 6-tick grace period if m_5830_
        // reports true.
        if (!this.m_9236_().f_46443_ && (this.f_19797_ >= SELF_DESTRUCT_TICKS || this.f_19797_ > LAUNCH_COLLISION_GRACE_TICKS && this.m_5830_())) {
            this.explode();
        }
    }

    private void queueTvBombChunkloads() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        // Example: at ticks 0, 3, 6 and so on the areas are queued; all other ticks return here.
        if (this.f_19797_ % CHUNKLOAD_INTERVAL_TICKS != 0) return;

        Vec3 currentPos = this.m_20182_();
        queueChunkArea(serverLevel, currentPos, CHUNKLOAD_RADIUS_CHUNKS);

        Vec3 motion = this.m_20184_();
        if (motion.m_82556_() > 1.0E-6D) {
            // At the 4.25 blocks-per-tick speed cap, the ahead point lies 21.25 blocks away, more
            // than one chunk beyond the current area.
            Vec3 aheadPos = currentPos.m_82549_(motion.m_82490_(CHUNKLOAD_LOOKAHEAD_TICKS));
            queueChunkArea(serverLevel, aheadPos, CHUNKLOAD_RADIUS_CHUNKS);
        }
    }

    private Vec3 predictedCameraPosition(Vec3 ordnancePos, Vec3 motion) {
        // The look direction falls back to motion, then to m_20154_, then to +Z, so normalizing
        // never divides by a near-zero length.
        Vec3 look = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        if (look.m_82556_() < 1.0E-6D) {
            look = motion;
        }
        if (look.m_82556_() < 1.0E-6D) {
            look = this.m_20154_();
        }
        if (look.m_82556_() < 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.m_82541_();

        // The camera sits 2.35 blocks ahead along the look direction and 0.07 blocks above the
        // bomb.
        return ordnancePos.m_82549_(look.m_82490_(2.35D)).m_82520_(0.0D, 0.07D, 0.0D);
    }

    private void sendCameraPoseToController() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        if (this.cameraEntityId < 0) return;

        Vec3 motion = this.m_20184_();
        Vec3 cameraPos = this.predictedCameraPosition(this.m_20182_(), motion);

        TvMissileViewState.sendPoseToController(
                serverLevel,
                this,
                this.cameraEntityId,
                cameraPos,
                this.m_146908_(),   // entity yaw
                this.m_146909_(),   // entity pitch
                this.remainingFuelPercent()
        );
    }

    private static void queueChunkArea(ServerLevel level, Vec3 pos, int radiusChunks) {
        ChunkPos center = new ChunkPos(BlockPos.m_274446_(pos));
        // A negative radius is treated as 0, queuing only the centre chunk; radius 1 gives
        // (2*1+1)^2 = 9 chunks.
        int radius = Math.max(0, radiusChunks);
        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                RitchiesProjectileLib.queueForceLoad(level, center.f_45578_ + dx, center.f_45579_ + dz);
            }
        }
    }

    private void applyTvGlideGuidance() {
        Vec3 currentMotion = this.m_20184_();
        // Non-finite or near-zero motion is replaced by the stalled drop, so the flight model
        // always starts from a usable vector.
        if (!isFinite(currentMotion) || currentMotion.m_82556_() <= 1.0E-8D) {
            currentMotion = stalledDropVelocity();
        }

        ensureGlideAttitudeInitialized(currentMotion);

        this.glideYaw = approachDegrees(this.glideYaw, this.desiredYaw, MAX_YAW_TURN_PER_TICK);

        float targetPitch = Mth.m_14036_(this.desiredPitch, MIN_GLIDE_PITCH_DEGREES, MAX_GLIDE_PITCH_DEGREES);
        // Example: glidePitch 10 with target -32 becomes 9.2 this tick; with target 82 it becomes
        // 12.6.
        float pitchStep = targetPitch < this.glidePitch ? MAX_PITCH_UP_TURN_PER_TICK : MAX_PITCH_DOWN_TURN_PER_TICK;
        this.glidePitch = approachDegrees(this.glidePitch, targetPitch, pitchStep);

        Vec3 look = Vec3.m_82498_(this.glidePitch, this.glideYaw).m_82541_();
        Vec3 nextVelocity = applyVanillaElytraFlight(currentMotion, look, this.glidePitch);
        double speed = nextVelocity.m_82553_();
        // Only the length is capped; a velocity of length 5 is rescaled to 4.25 along the same
        // direction.
        if (speed > MAX_GLIDE_SPEED) {
            nextVelocity = nextVelocity.m_82541_().m_82490_(MAX_GLIDE_SPEED);
        }
        if (!isFinite(nextVelocity) || nextVelocity.m_82556_() <= 1.0E-8D) {
            nextVelocity = stalledDropVelocity();
        }

        this.m_20256_(nextVelocity);
        this.m_146922_(this.glideYaw);
        this.m_146926_(this.glidePitch);
        // f_19859_ and f_19860_ are set to the same glide angles, so the current and stored
        // rotation pairs agree after guidance.
        this.f_19859_ = this.glideYaw;
        this.f_19860_ = this.glidePitch;
    }

    private void ensureGlideAttitudeInitialized(Vec3 currentMotion) {
        if (this.glideAttitudeInitialized) return;

        // Example: motion (0, -0.08, 0) gives yaw 0 and a pitch of about 90, which is clamped to
        // 82.
        float yaw = currentMotion.m_82556_() > 1.0E-8D ? yawFromVector(currentMotion) : this.m_146908_();
        float pitch = currentMotion.m_82556_() > 1.0E-8D ? pitchFromVector(currentMotion) : this.m_146909_();

        this.glideYaw = Mth.m_14177_(yaw);
        this.glidePitch = Mth.m_14036_(pitch, MIN_GLIDE_PITCH_DEGREES, MAX_GLIDE_PITCH_DEGREES);
        // The desired view is seeded from the current attitude so that guidance holds the current
        // course instead of turning toward a 0/0 view.
        this.desiredYaw = this.glideYaw;
        this.desiredPitch = this.glidePitch;
        this.glideAttitudeInitialized = true;
    }

    private static Vec3 applyVanillaElytraFlight(Vec3 velocity, Vec3 look, float pitchDegrees) {
        if (!isFinite(velocity)) velocity = Vec3.f_82478_;
        if (!isFinite(look) || look.m_82556_() <= 1.0E-8D) look = new Vec3(0.0D, 0.0D, 1.0D);
        look = look.m_82541_();

        double lookHoriz = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double motionHoriz = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        double lookLength = look.m_82553_();
        float pitchRadians = pitchDegrees * ((float)Math.PI / 180F);
        double pitchCos = Math.cos(pitchRadians);
        // With look normalized, the length factor is 1, so pitchCos is cos² of pitch: 1 when level
        // and about 0.019 at 82 degrees.
        pitchCos = pitchCos * pitchCos * Math.min(1.0D, lookLength / 0.4D);

        // Net vertical change per tick is -0.08 + 0.045 * pitchCos: -0.035 when level and about
        // -0.079 at 82 degrees.
        velocity = velocity.m_82520_(0.0D, -ELYTRA_GRAVITY_PER_TICK + (double) pitchCos * ELYTRA_LEVEL_LIFT_PER_TICK, 0.0D);

        if (velocity.f_82480_ < 0.0D && lookHoriz > 1.0E-6D) {
            // Example: falling at -0.5 with pitchCos 1 gives dive 0.05, which adds 0.05 of
            // horizontal speed along the look and reduces the fall to -0.45.
            double dive = velocity.f_82480_ * -ELYTRA_DIVE_FORWARD_CONVERSION * pitchCos;
            velocity = velocity.m_82520_(look.f_82479_ * dive / lookHoriz, dive, look.f_82481_ * dive / lookHoriz);
            motionHoriz = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        }

        if (pitchRadians < 0.0F && lookHoriz > 1.0E-6D) {
            // Example: horizontal speed 2 at pitch -30 gives climb 2 * 0.5 * 0.012 = 0.012, taken
            // from horizontal speed and added as 0.018 upward.
            double climb = motionHoriz * (-Mth.m_14031_(pitchRadians)) * ELYTRA_CLIMB_CONVERSION;
            velocity = velocity.m_82520_(-look.f_82479_ * climb / lookHoriz, climb * ELYTRA_CLIMB_VERTICAL_MULTIPLIER, -look.f_82481_ * climb / lookHoriz);
            motionHoriz = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        }

        if (lookHoriz > 1.0E-6D) {
            // The horizontal velocity moves 6% of the way toward the look heading at an unchanged
            // horizontal speed, which is how yaw changes bend the path.
            velocity = velocity.m_82520_(((look.f_82479_ / lookHoriz * motionHoriz) - velocity.f_82479_) * ELYTRA_HORIZONTAL_ALIGNMENT,
                    0.0D,
                    ((look.f_82481_ / lookHoriz * motionHoriz) - velocity.f_82481_) * ELYTRA_HORIZONTAL_ALIGNMENT);
        }

        velocity = new Vec3(velocity.f_82479_ * PRE_SUPER_HORIZONTAL_DRAG,
                velocity.f_82480_ * PRE_SUPER_VERTICAL_DRAG,
                velocity.f_82481_ * PRE_SUPER_HORIZONTAL_DRAG);
        return velocity;
    }

    private ServerPlayer getControllingPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.controllerUuid == null) return null;
        Player player = serverLevel.m_46003_(this.controllerUuid);
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    private void updateRotationFromGlideAttitude() {
        // If the attitude was never initialized, it is derived from motion once motion is nonzero;
        // until then the current glide fields, 0 by default, are applied unchanged.
        if (!this.glideAttitudeInitialized) {
            Vec3 motion = this.m_20184_();
            if (motion.m_82556_() > 1.0E-6D) {
                this.glideYaw = yawFromVector(motion);
                this.glidePitch = Mth.m_14036_(pitchFromVector(motion), MIN_GLIDE_PITCH_DEGREES, MAX_GLIDE_PITCH_DEGREES);
                this.glideAttitudeInitialized = true;
            }
        }
        // The current rotation is saved into f_19859_ and f_19860_ before the glide angles
        // overwrite it.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        this.m_146922_(this.glideYaw);
        this.m_146926_(this.glidePitch);
    }

    private static float yawFromVector(Vec3 v) {
        // Example: (0, 0, 1) gives yaw 0 and (1, 0, 0) gives -90.
        return (float)(Mth.m_14136_(-v.f_82479_, v.f_82481_) * (180D / Math.PI));
    }

    private static float pitchFromVector(Vec3 v) {
        double horiz = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        // Downward motion gives positive pitch: (0, -1, 0) gives 90.
        return (float)(Mth.m_14136_(-v.f_82480_, horiz) * (180D / Math.PI));
    }

    private static boolean isFinite(Vec3 v) {
        return v != null && Double.isFinite(v.f_82479_) && Double.isFinite(v.f_82480_) && Double.isFinite(v.f_82481_);
    }

    private int remainingFuelPercent() {
        int remainingTicks = Math.max(0, SELF_DESTRUCT_TICKS - this.f_19797_);
        // Example: tick 400 gives 50, tick 799 gives ceil(0.125) = 1, and tick 800 or later gives
        // 0.
        return Mth.m_14045_((int) Math.ceil((double) remainingTicks * 100.0D / (double) SELF_DESTRUCT_TICKS), 0, 100);
    }

    private static float approachDegrees(float current, float target, float maxStep) {
        // The wrapped difference takes the shorter way round: from 170 to -170 the delta is 20, so
        // with a step of 3.25 the result is 173.25.
        float delta = Mth.m_14177_(target - current);
        if (delta > maxStep) delta = maxStep;
        if (delta < -maxStep) delta = -maxStep;
        return Mth.m_14177_(current + delta);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // The explosion runs before the superclass hit handling.
        this.explode();
        super.m_5790_(result);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // During the grace period a block hit is ignored entirely, and the superclass hit handling
        // is skipped too.
        if (this.f_19797_ <= LAUNCH_COLLISION_GRACE_TICKS) return;
        super.m_8060_(result);
        this.explode();
    }

    private void explode() {
        // A removed bomb returns here, so a second call cannot create a second blast.
        if (this.m_213877_()) return;
        Level level = this.m_9236_();
        if (level.f_46443_) return;
        if (level instanceof ServerLevel serverLevel) {
            // The view is stopped before the camera is discarded below.
            TvMissileViewState.stopForMissile(serverLevel, this, true, true);
        } else {
            this.stopControllerView(true);
        }
        WariumExplosionCompat.large(level, this.m_20185_(), this.m_20186_(), this.m_20189_());
        this.discardLinkedCamera();
        this.m_146870_();
    }

    @Override
    public void stopControllerView(boolean removeCamera) {
        if (this.stoppingView) return;
        this.stoppingView = true;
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
        // The ID is a runtime entity ID, so a missing entity just leaves nothing to remove; the
        // field is reset either way.
        Entity camera = level.m_6815_(this.cameraEntityId);
        if (camera != null) {
            camera.m_146870_();
        }
        this.cameraEntityId = -1;
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // When the bomb is removed by any path other than an explosion that already ran, the
        // controller view is stopped and the camera removed first.
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.stopControllerView(true);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The controller key is written only when set, and m_7378_ only reads it when present.
        if (this.controllerUuid != null) tag.m_128362_(NBT_CONTROLLER, this.controllerUuid);
        tag.m_128405_(NBT_CAMERA_ID, this.cameraEntityId);
        tag.m_128350_(NBT_DESIRED_YAW, this.desiredYaw);
        tag.m_128350_(NBT_DESIRED_PITCH, this.desiredPitch);
        tag.m_128350_(NBT_GLIDE_YAW, this.glideYaw);
        tag.m_128350_(NBT_GLIDE_PITCH, this.glidePitch);
        tag.m_128379_("WT_TV_GlideAttitudeInitialized", this.glideAttitudeInitialized);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The controller and glide angles are kept when their keys are absent. The camera ID is a
        // runtime entity ID and is not restored; the other values are read unconditionally.
        if (tag.m_128403_(NBT_CONTROLLER)) this.controllerUuid = tag.m_128342_(NBT_CONTROLLER);
        this.cameraEntityId = -1;
        this.desiredYaw = tag.m_128457_(NBT_DESIRED_YAW);
        this.desiredPitch = tag.m_128457_(NBT_DESIRED_PITCH);
        if (tag.m_128441_(NBT_GLIDE_YAW)) this.glideYaw = tag.m_128457_(NBT_GLIDE_YAW);
        if (tag.m_128441_(NBT_GLIDE_PITCH)) this.glidePitch = tag.m_128457_(NBT_GLIDE_PITCH);
        // When the key is absent this reads false, so the attitude is derived again from motion.
        this.glideAttitudeInitialized = tag.m_128471_("WT_TV_GlideAttitudeInitialized");
    }

    private static Vec3 initialGlideDirection(Vec3 launchDirection, ServerPlayer controller) {
        Vec3 dir = launchDirection;
        // An invalid or zero direction becomes zero, which forces the controller-look fallback or
        // +Z below.
        if (!isFinite(dir) || dir.m_82556_() <= 1.0E-8D) dir = Vec3.f_82478_;
        Vec3 horizontal = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
        if (horizontal.m_82556_() < 0.05D && controller != null) {
            Vec3 look = controller.m_20154_();
            horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        if (horizontal.m_82556_() < 0.05D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // The normalized horizontal plus 0.08 downward gives a shallow dive of about 4.6 degrees;
        // for instance, a launch along +X yields yaw -90 and a pitch of about 4.6.
        Vec3 glide = horizontal.m_82541_().m_82520_(0.0D, -ELYTRA_GRAVITY_PER_TICK, 0.0D);
        return glide.m_82541_();
    }

    private static Vec3 initialReleaseVelocity(Vec3 launchDirection) {
        // The launch direction is not used here: the bomb always starts with the stalled drop, and
        // the dive step of the flight model then builds horizontal speed along the glide heading.
        return stalledDropVelocity();
    }

    private static Vec3 stalledDropVelocity() {
        return new Vec3(0.0D, -STALLED_DROP_SPEED, 0.0D);
    }

    public static TvOrdinanceBombEntity launch(ServerLevel level, Vec3 spawnPos, Vec3 launchDirection, ServerPlayer controller) {
        return launch(level, spawnPos, launchDirection, controller, false);
    }

    public static TvOrdinanceBombEntity launch(ServerLevel level, Vec3 spawnPos, Vec3 launchDirection, ServerPlayer controller, boolean forceServerPoseCamera) {
        TvOrdinanceBombEntity bomb = new TvOrdinanceBombEntity(ModEntities.TV_ORDINANCE_BOMB.get(), level);
        bomb.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        bomb.m_20242_(true);
        bomb.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        bomb.m_36781_(10.0D);
        bomb.m_36735_(2);

        Vec3 glideDirection = initialGlideDirection(launchDirection, controller);
        Vec3 initialVelocity = initialReleaseVelocity(launchDirection);
        float yaw = yawFromVector(glideDirection);
        float pitch = pitchFromVector(glideDirection);
        bomb.setDesiredView(yaw, pitch);
        bomb.glideYaw = yaw;
        bomb.glidePitch = Mth.m_14036_(pitch, MIN_GLIDE_PITCH_DEGREES, MAX_GLIDE_PITCH_DEGREES);
        // The glide attitude is preset and flagged, so ensureGlideAttitudeInitialized will not
        // re-seed it from the straight-down velocity.
        bomb.glideAttitudeInitialized = true;
        bomb.m_146922_(bomb.glideYaw);
        bomb.m_146926_(bomb.glidePitch);
        bomb.m_20256_(initialVelocity);
        bomb.f_19812_ = true;

        if (controller != null) {
            bomb.setController(controller);
        }
        level.m_7967_(bomb);

        TvMissileCameraEntity camera = new TvMissileCameraEntity(level, bomb);
        // The bomb and camera are linked both ways: the camera gets the bomb's ID, and the bomb
        // records the camera's ID.
        camera.setLinkedMissileId(bomb.m_19879_());
        level.m_7967_(camera);
        bomb.setCameraEntityId(camera.m_19879_());

        playDropSound(level, spawnPos);

        if (controller != null) {
            // The controller view starts only after both entities have been added, using the
            // initial yaw and pitch.
            TvMissileViewState.start(controller, bomb, camera, yaw, pitch, forceServerPoseCamera);
        }
        return bomb;
    }

    private static void playDropSound(ServerLevel level, Vec3 spawnPos) {
        SoundEvent drop = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "dryfire"));
        if (drop == null) {
            // If the registry has no sound under that key, a vanilla sound event is used instead.
            drop = SoundEvents.f_12088_;
        }
        level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, drop,
                SoundSource.NEUTRAL, 2.0F, Mth.m_216267_(level.m_213780_(), 0.17F, 0.19F));
    }
}

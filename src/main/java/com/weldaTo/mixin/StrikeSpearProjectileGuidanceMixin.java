/*
 * Replaces the stock flight of a laser-painted strike spear with server-side top-attack guidance.
 * A redirect around the stock flight call first lets RsCameraWeaponAimBridge set the spear up,
 * then skips the stock procedure while WT_LaserTopAttack is set. A tail hook re-resolves the live
 * laser designation on every call and steers through a vertical climb, a cruise toward a point
 * above the target and a terminal dive, keeping phase and target state in the entity's persistent
 * data. Losing the designation switches for good to a straight climb that ends in self-detonation.
 * Detonation reuses the entity's own block-hit handler through reflection, with a large explosion
 * as fallback.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.WariumExplosionCompat;
import com.weldaTo.compat.laserdesignator.LaserDesignation;
import com.weldaTo.compat.laserdesignator.LaserDesignationHitConfirmS2CPacket;
import com.weldaTo.compat.laserdesignator.LaserDesignationWeaponSupport;
import com.weldaTo.compat.rscamera.RsCameraWeaponAimBridge;

import java.lang.reflect.Method;
import java.util.UUID;

import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.mcreator.crustychunks.procedures.StrikeSpearFlightProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Top-attack guidance for laser-painted {@link StrikeSpearProjectileEntity}: skips the stock flight
 * procedure each tick and steers toward the live laser designation.
 */
@Mixin(value = StrikeSpearProjectileEntity.class, remap = false)
public abstract class StrikeSpearProjectileGuidanceMixin {

	/**
	 * Age thresholds in ticks: steering starts at 10, the near-vertical climb lasts until 36, the
	 * dive may commit from 70, and from 155 it is forced.
	 */
	private static final int THRUSTER_DELAY_TICKS = 10;
	private static final int VERTICAL_CLIMB_TICKS = 36;
	private static final int MIN_CLIMB_TICKS = 70;
	private static final int FORCE_TERMINAL_TICKS = 155;
	/**
	 * The cruise phase aims at a point this far above the target, and the dive needs at least
	 * TERMINAL_MIN_ALTITUDE above it.
	 */
	private static final double APEX_HEIGHT = 210.0D;
	private static final double TERMINAL_MIN_ALTITUDE = 125.0D;
	/** Terminal dive only commits when within this horizontal distance of the target column. */
	private static final double TERMINAL_HORIZONTAL_RADIUS = 65.0D;

	/**
	 * Per-phase speed floors; commanded speed is the larger of the floor and the current speed, so
	 * steering never slows the spear.
	 */
	private static final double CLIMB_SPEED = 2.45D;
	private static final double CRUISE_SPEED = 3.05D;
	private static final double TERMINAL_SPEED = 4.35D;
	/**
	 * Proximity used by willCrossTarget to decide detonation.
	 */
	private static final double TERMINAL_DETONATE_RADIUS = 15.0D;
	/** Cap per-tick heading change. */
	private static final double TOP_ATTACK_TURN_DEG = 42.0D;
	/** Blend weight toward desired velocity after applying max turn. */
	private static final double TOP_ATTACK_STEER = 0.86D;
	/** Ticks of forced vertical climb after the laser paint is lost, before self-detonation. */
	private static final int LOST_TARGET_CLIMB_TICKS = 100;
	/**
	 * Upward speed of the lost-target climb; it also appears as a floor in the terminal speed,
	 * below TERMINAL_SPEED.
	 */
	private static final double LOST_TARGET_CLIMB_SPEED = 3.25D;

	/**
	 * Persistent-data keys this class writes; the terminal and lost-climb flags are only ever set
	 * to true here.
	 */
	private static final String NBT_TERMINAL = "WT_LaserTerminalDive";
	private static final String NBT_LOST_CLIMB = "WT_StrikeLostTargetClimb";
	private static final String NBT_LOST_CLIMB_TICKS = "WT_StrikeLostTargetClimbTicks";
	/**
	 * Cached handle to the entity's m_8060_ method, filled on the first successful lookup and
	 * stays null after a failed one.
	 */
	private static Method stockBlockHitMethod;

	/**
	 * Wraps the stock flight call: the launcher bridge runs first, so anything it writes to
	 * persistent data is seen by the flag check in the same call.
	 */
	@Redirect(
		method = "m_8119_()V",
		at = @At(
			value = "INVOKE",
			target = "Lnet/mcreator/crustychunks/procedures/StrikeSpearFlightProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
		remap = false)
	private void wariumtactics$replaceNativePaintedFlight(LevelAccessor world, double x, double y, double z, Entity source) {
		StrikeSpearProjectileEntity self = (StrikeSpearProjectileEntity) (Object) this;
		if (self.m_9236_() instanceof ServerLevel level) {
			RsCameraWeaponAimBridge.initializePaintedStrikeSpearFromLauncher(level, self);
		}
		if (!self.getPersistentData().m_128471_("WT_LaserTopAttack")) {
			StrikeSpearFlightProcedure.execute(world, x, y, z, source);
		}
	}

	/**
	 * Runs after the rest of the entity's update and applies the guidance described above.
	 */
	@Inject(method = "m_8119_()V", at = @At("TAIL"), remap = false)
	private void wariumtactics$cameraPaintTopAttack(org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci) {
		StrikeSpearProjectileEntity self = (StrikeSpearProjectileEntity) (Object) this;
		Level rawLevel = self.m_9236_();
		// Guidance only runs on a ServerLevel; the other two checks also end it early.
		if (rawLevel.f_46443_ || self.m_213877_() || !(rawLevel instanceof ServerLevel level)) {
			return;
		}

		CompoundTag tag = self.getPersistentData();
		if (!tag.m_128471_("WT_LaserTopAttack")) {
			return;
		}
		// The lost-climb flag is never cleared in this class, so after losing the paint the spear
		// never looks up the designation again.
		if (tag.m_128471_(NBT_LOST_CLIMB)) {
			lostTargetClimbTick(self, level);
			return;
		}

		Vec3 target = new Vec3(tag.m_128459_("WT_LaserTargetX"), tag.m_128459_("WT_LaserTargetY"), tag.m_128459_("WT_LaserTargetZ"));
		// Missing keys become Long.MIN_VALUE, null and 0 before being passed to
		// findLiveDesignation.
		long shipId = tag.m_128441_("WT_LaserTargetShipId") ? tag.m_128454_("WT_LaserTargetShipId") : Long.MIN_VALUE;
		UUID designatorId = tag.m_128403_("WT_LaserDesignator") ? tag.m_128342_("WT_LaserDesignator") : null;
		int frequency = tag.m_128441_("WT_LaserFrequencyHz") ? tag.m_128451_("WT_LaserFrequencyHz") : 0;
		LaserDesignation live = LaserDesignationWeaponSupport.findLiveDesignation(level, shipId, designatorId, frequency);
		if (live == null || live.targetPosition() == null) {
			// The counter restarts at 0 and the first climb tick runs right away, so this call
			// already counts as tick 1 of LOST_TARGET_CLIMB_TICKS.
			tag.m_128379_(NBT_LOST_CLIMB, true);
			tag.m_128405_(NBT_LOST_CLIMB_TICKS, 0);
			lostTargetClimbTick(self, level);
			return;
		}
		// The stored target is refreshed from the live paint every call, so a moving designation
		// is followed and the phase tests use its current spot.
		target = live.targetPosition();
		tag.m_128347_("WT_LaserTargetX", target.f_82479_);
		tag.m_128347_("WT_LaserTargetY", target.f_82480_);
		tag.m_128347_("WT_LaserTargetZ", target.f_82481_);

		int age = self.f_19797_;
		self.m_20242_(true);
		// Before THRUSTER_DELAY_TICKS no steering is applied and the spear keeps its existing
		// motion.
		if (age < THRUSTER_DELAY_TICKS) {
			self.f_19812_ = true;
			return;
		}

		Vec3 position = self.m_20182_();
		Vec3 velocity = self.m_20184_();
		double horizontalToTarget = horizontalDistance(position, target);
		double altitudeAboveTarget = position.f_82480_ - target.f_82480_;

		// The terminal flag latches; once set, the phase tests below are skipped on later calls.
		boolean terminal = tag.m_128471_(NBT_TERMINAL);
		if (!terminal) {
			// Example: at age 80, 130 blocks above the target and 50 blocks away horizontally,
			// both tests pass and the dive starts; at age 155 it starts whatever the geometry.
			boolean highEnough = age >= MIN_CLIMB_TICKS && altitudeAboveTarget >= TERMINAL_MIN_ALTITUDE;
			boolean overTargetColumn = horizontalToTarget <= TERMINAL_HORIZONTAL_RADIUS;
			if ((highEnough && overTargetColumn) || age >= FORCE_TERMINAL_TICKS) {
				terminal = true;
				tag.m_128379_(NBT_TERMINAL, true);
				tag.m_128379_("WT_LaserApexReached", true);
			}
		}

		Vec3 desiredDirection;
		double commandedSpeed;
		if (terminal) {
			// The dive aims 2 blocks below the target and sets velocity directly, without the turn
			// cap or blending used by the other phases.
			Vec3 terminalAim = target.m_82520_(0.0D, -2.0D, 0.0D);
			desiredDirection = safeDirection(terminalAim.m_82546_(position), new Vec3(0.0D, -1.0D, 0.0D));
			// Speed is at least TERMINAL_SPEED and never below the current speed.
			commandedSpeed = Math.max(Math.max(velocity.m_82553_(), TERMINAL_SPEED), LOST_TARGET_CLIMB_SPEED);
			Vec3 newVelocity = desiredDirection.m_82490_(commandedSpeed);
			if (willCrossTarget(position, newVelocity, target)) {
				detonateStock(self, level, target, true);
				return;
			}
			applyVelocityAndRotation(self, newVelocity);
			return;
		} else if (age < VERTICAL_CLIMB_TICKS) {
			// The horizontal pull toward the target is scaled to length 0.18 against a vertical
			// 1.0, a tilt of roughly 10 degrees; when already over the target the tiny lateral
			// stays unscaled and the climb is straight up.
			Vec3 lateral = new Vec3(target.f_82479_ - position.f_82479_, 0.0D, target.f_82481_ - position.f_82481_);
			if (lateral.m_82556_() > 1.0E-6D) {
				lateral = lateral.m_82541_().m_82490_(0.18D);
			}
			desiredDirection = safeDirection(new Vec3(lateral.f_82479_, 1.0D, lateral.f_82481_), new Vec3(0.0D, 1.0D, 0.0D));
			commandedSpeed = Math.max(velocity.m_82553_(), CLIMB_SPEED);
		} else {
			Vec3 overheadPoint = target.m_82520_(0.0D, APEX_HEIGHT, 0.0D);
			desiredDirection = safeDirection(overheadPoint.m_82546_(position), new Vec3(0.0D, 1.0D, 0.0D));
			commandedSpeed = Math.max(velocity.m_82553_(), CRUISE_SPEED);
		}

		// With no current motion the current heading equals the desired one, the angle is 0 and
		// the desired velocity is used directly.
		Vec3 currentDirection = velocity.m_82556_() > 1.0E-6D ? velocity.m_82541_() : desiredDirection;
		double angle = Math.acos(Mth.m_14008_(currentDirection.m_82526_(desiredDirection), -1.0D, 1.0D));
		Vec3 newVelocity;
		if (angle < 1.0E-4D) {
			newVelocity = desiredDirection.m_82490_(commandedSpeed);
		} else {
			// The turn is capped at TOP_ATTACK_TURN_DEG: with a 60 degree error the heading
			// rotates 42 degrees about the cross-product axis, which moves it toward the desired
			// direction.
			double step = Math.min(angle, Math.toRadians(TOP_ATTACK_TURN_DEG));
			Vec3 axis = currentDirection.m_82537_(desiredDirection);
			// The cross product is near zero when the headings are parallel or opposite, so a
			// linear blend replaces the rotation there.
			Vec3 turned = axis.m_82556_() < 1.0E-8D
				? currentDirection.m_165921_(desiredDirection, 0.86D).m_82541_()
				: rodriguesRotate(currentDirection, axis.m_82541_(), step).m_82541_();
			// The result keeps 14 percent of the old velocity and 86 percent of the turned,
			// full-speed one, so actual speed can fall short of commandedSpeed.
			newVelocity = velocity.m_165921_(turned.m_82490_(commandedSpeed), TOP_ATTACK_STEER);
		}

		// The crossing test uses the velocity about to be applied, so the spear detonates before
		// it can pass the target within one step.
		if (willCrossTarget(position, newVelocity, target)) {
			detonateStock(self, level, target, true);
			return;
		}
		applyVelocityAndRotation(self, newVelocity);
	}

	/**
	 * Each call adds one to the stored counter and forces straight-up motion at
	 * LOST_TARGET_CLIMB_SPEED; on the 100th call it detonates where it is, without a hit
	 * confirmation.
	 */
	private static void lostTargetClimbTick(StrikeSpearProjectileEntity self, ServerLevel level) {
		CompoundTag tag = self.getPersistentData();
		int elapsed = tag.m_128451_(NBT_LOST_CLIMB_TICKS) + 1;
		tag.m_128405_(NBT_LOST_CLIMB_TICKS, elapsed);
		self.m_20242_(true);
		applyVelocityAndRotation(self, new Vec3(0.0D, LOST_TARGET_CLIMB_SPEED, 0.0D));
		if (elapsed >= LOST_TARGET_CLIMB_TICKS) {
			detonateStock(self, level, self.m_20182_(), false);
		}
	}

	/**
	 * Moves the spear to the detonation point first, so the stock hit handler and the fallback
	 * both act at the target rather than at the spear's last position.
	 */
	private static void detonateStock(StrikeSpearProjectileEntity self, ServerLevel level, Vec3 point, boolean confirmHit) {
		if (self == null || self.m_213877_() || point == null) {
			return;
		}
		self.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
		if (confirmHit) {
			sendHitConfirm(self, level);
		}
		try {
			// The method lookup is cached after it succeeds; a failed lookup leaves the field null
			// and is retried on the next detonation.
			if (stockBlockHitMethod == null) {
				stockBlockHitMethod = StrikeSpearProjectileEntity.class.getMethod("m_8060_", BlockHitResult.class);
				stockBlockHitMethod.setAccessible(true);
			}
			// A synthetic hit on the up face of the block containing the point stands in for a
			// real collision.
			BlockHitResult hit = new BlockHitResult(point, Direction.UP, BlockPos.m_274446_(point), false);
			stockBlockHitMethod.invoke(self, hit);
		} catch (Throwable ignored) {
			WariumExplosionCompat.large(level, point.f_82479_, point.f_82480_, point.f_82481_);
			self.m_146870_();
		}
	}

	/**
	 * Sends the hit-confirm packet only when a WT_Controller UUID is stored and that player is
	 * found in the server's player list.
	 */
	private static void sendHitConfirm(StrikeSpearProjectileEntity self, ServerLevel level) {
		CompoundTag tag = self.getPersistentData();
		if (!tag.m_128403_("WT_Controller")) {
			return;
		}
		ServerPlayer controller = level.m_7654_().m_6846_().m_11259_(tag.m_128342_("WT_Controller"));
		if (controller != null) {
			ModNetworking.sendToPlayer(controller, new LaserDesignationHitConfirmS2CPacket());
		}
	}

	/**
	 * Returns a unit vector, using the normalized fallback when the input is null or shorter than
	 * 1e-4.
	 */
	private static Vec3 safeDirection(Vec3 vector, Vec3 fallback) {
		if (vector == null || vector.m_82556_() < 1.0E-8D) {
			return fallback.m_82541_();
		}
		return vector.m_82541_();
	}

	/**
	 * Distance in the x-z plane only; height is ignored.
	 */
	private static double horizontalDistance(Vec3 start, Vec3 end) {
		double dx = start.f_82479_ - end.f_82479_;
		double dz = start.f_82481_ - end.f_82481_;
		return Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * Tests the current position and then the closest point on the segment from position to
	 * position plus velocity. Example: 20 blocks above the target while falling at 4.35, t clamps
	 * to 1 and the end point is 15.65 away, so false; two calls later the end point is 11.3 away,
	 * so true.
	 */
	private static boolean willCrossTarget(Vec3 position, Vec3 velocity, Vec3 target) {
		double radiusSquared = TERMINAL_DETONATE_RADIUS * TERMINAL_DETONATE_RADIUS;
		if (position.m_82557_(target) <= radiusSquared) {
			return true;
		}
		Vec3 next = position.m_82549_(velocity);
		Vec3 segment = next.m_82546_(position);
		double segmentLengthSquared = segment.m_82556_();
		if (segmentLengthSquared < 1.0E-8D) {
			return target.m_82557_(position) <= radiusSquared;
		}
		double t = Mth.m_14008_(target.m_82546_(position).m_82526_(segment) / segmentLengthSquared, 0.0D, 1.0D);
		Vec3 closest = position.m_82549_(segment.m_82490_(t));
		return target.m_82557_(closest) <= radiusSquared;
	}

	/**
	 * Rodrigues' rotation formula, v cos θ plus (k × v) sin θ plus k (k · v)(1 − cos θ); it is
	 * only a rotation when the axis is a unit vector, which the caller ensures by normalizing.
	 */
	private static Vec3 rodriguesRotate(Vec3 vector, Vec3 axis, double theta) {
		double cos = Math.cos(theta);
		double sin = Math.sin(theta);
		return vector.m_82490_(cos)
			.m_82549_(axis.m_82537_(vector).m_82490_(sin))
			.m_82549_(axis.m_82490_(axis.m_82526_(vector) * (1.0D - cos)));
	}

	/**
	 * Velocity is always written; the two angles come from arc-tangents of x over z and of y over
	 * the horizontal length, in degrees, and are skipped for near-zero velocity.
	 */
	private static void applyVelocityAndRotation(StrikeSpearProjectileEntity self, Vec3 velocity) {
		self.m_20256_(velocity);
		self.f_19812_ = true;
		if (velocity.m_82556_() < 1.0E-8D) {
			return;
		}
		Vec3 direction = velocity.m_82541_();
		self.m_146922_((float) (Mth.m_14136_(direction.f_82479_, direction.f_82481_) * (180.0F / Math.PI)));
		self.m_146926_((float) (Mth.m_14136_(direction.f_82480_, direction.m_165924_()) * (180.0F / Math.PI)));
	}
}

/*
 * Implements a stationary cloud that burns nearby living entities for a fixed time after a white
 * phosphorus detonation. One of two factory methods copies a radius and smoke profile into the
 * fields, adds the cloud to the level and emits a single smoke burst. After that, each server tick
 * advances life, and every fifth tick it marks and ignites living entities inside effectRadius,
 * skipping the owner. When life reaches MAX_LIFETIME_TICKS the cloud calls m_146870_. The fields
 * are written by m_7380_ and read back by m_7378_, so a reloaded cloud keeps its settings and the
 * lifetime it has left.
 */
package com.weldaTo.compat;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class HydraWhitePhosphorusCloudEntity extends Entity {

	/**
	 * Compared against life, which counts server ticks. Burns happen at life 0, 5, …, 195, which
	 * gives 40 applications before m_146870_ is called.
	 */
	public static final int MAX_LIFETIME_TICKS = 200;

	/**
	 * NBT keys shared by m_7378_ and m_7380_. Renaming one means clouds that are already saved
	 * lose that value when they load.
	 */
	private static final String LIFE_TAG = "Life";
	private static final String OWNER_UUID_TAG = "OwnerUUID";
	private static final String EFFECT_RADIUS_TAG = "EffectRadius";
	private static final String SMALL_VISUALS_TAG = "SmallVisuals";
	private static final String PARTICLE_COUNT_TAG = "ParticleCount";
	private static final String SMOKE_XZ_SPREAD_TAG = "SmokeXZSpread";
	private static final String SMOKE_Y_SPREAD_TAG = "SmokeYSpread";
	private static final String SMOKE_SPEED_TAG = "SmokeSpeed";

	/**
	 * The cloud passes these values to m_20254_ and markWhitePhosphorusBurn. Because that method
	 * keeps the larger tick count, the cloud's 80 never shortens the 120 that a direct hit sets.
	 */
	private static final int CLOUD_FIRE_SECONDS = 4;
	private static final int CLOUD_WP_BURN_TICKS = 80;

	/**
	 * Used twice: to inflate the bounding box for the entity query, and as the spherical distance
	 * cutoff.
	 */
	private static final double ROCKET_EFFECT_RADIUS = 7.0;
	private static final double PHOSPHORUS_EFFECT_RADIUS = 3.0;

	/**
	 * Rocket smoke profile passed to m_8767_. The XZ spread is used for both the x and the z
	 * offset.
	 */
	private static final int ROCKET_SMOKE_COUNT = 42;
	private static final double ROCKET_SMOKE_XZ_SPREAD = 1.35;
	private static final double ROCKET_SMOKE_Y_SPREAD = 0.35;
	private static final double ROCKET_SMOKE_SPEED = 0.008;

	/**
	 * A smaller and slower profile paired with the small particle type when smallVisuals is true.
	 */
	private static final int PHOSPHORUS_SMOKE_COUNT = 24;
	private static final double PHOSPHORUS_SMOKE_XZ_SPREAD = 0.85;
	private static final double PHOSPHORUS_SMOKE_Y_SPREAD = 0.2;
	private static final double PHOSPHORUS_SMOKE_SPEED = 0.006;

	/**
	 * Server ticks elapsed. It is persisted, so a reloaded cloud resumes its countdown instead of
	 * restarting it.
	 */
	private int life;
	/**
	 * Entity exempt from burning, matched by UUID. It stays null when spawned without an owner,
	 * and then nobody is exempt.
	 */
	@Nullable
	private UUID ownerUuid;
	/**
	 * The defaults equal the rocket profile. A cloud built only through the constructor, such as
	 * one loaded without these keys, behaves like a rocket cloud.
	 */
	private double effectRadius = ROCKET_EFFECT_RADIUS;
	private boolean smallVisuals;
	private int particleCount = ROCKET_SMOKE_COUNT;
	private double smokeXzSpread = ROCKET_SMOKE_XZ_SPREAD;
	private double smokeYSpread = ROCKET_SMOKE_Y_SPREAD;
	private double smokeSpeed = ROCKET_SMOKE_SPEED;

	/**
	 * The three flags set here are reapplied at the start of every m_8119_ call after super runs.
	 */
	public HydraWhitePhosphorusCloudEntity(EntityType<? extends HydraWhitePhosphorusCloudEntity> type, Level world) {
		super(type, world);
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_6842_(true);
	}

	/**
	 * Rocket profile: 7-block radius and large smoke particles.
	 */
	public static HydraWhitePhosphorusCloudEntity spawnFromRocket(ServerLevel level, Vec3 pos, @Nullable Entity owner) {
		return spawn(level, pos, owner, ROCKET_EFFECT_RADIUS, false, ROCKET_SMOKE_COUNT, ROCKET_SMOKE_XZ_SPREAD, ROCKET_SMOKE_Y_SPREAD, ROCKET_SMOKE_SPEED);
	}

	/**
	 * Phosphorus profile: 3-block radius, the small smoke particle type, and fewer, tighter
	 * particles.
	 */
	public static HydraWhitePhosphorusCloudEntity spawnFromPhosphorus(ServerLevel level, Vec3 pos, @Nullable Entity owner) {
		return spawn(level, pos, owner, PHOSPHORUS_EFFECT_RADIUS, true, PHOSPHORUS_SMOKE_COUNT, PHOSPHORUS_SMOKE_XZ_SPREAD, PHOSPHORUS_SMOKE_Y_SPREAD, PHOSPHORUS_SMOKE_SPEED);
	}

	/**
	 * Position and configuration are assigned before m_7967_, so the cloud enters the level
	 * already configured. The initial smoke is emitted only here, once, and never on load.
	 */
	private static HydraWhitePhosphorusCloudEntity spawn(ServerLevel level, Vec3 pos, @Nullable Entity owner, double effectRadius, boolean smallVisuals, int particleCount, double smokeXzSpread, double smokeYSpread, double smokeSpeed) {
		HydraWhitePhosphorusCloudEntity cloud = new HydraWhitePhosphorusCloudEntity(HydraRocketContent.HYDRA_WP_CLOUD.get(), level);
		cloud.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		cloud.m_20256_(Vec3.f_82478_);
		cloud.effectRadius = effectRadius;
		cloud.smallVisuals = smallVisuals;
		cloud.particleCount = particleCount;
		cloud.smokeXzSpread = smokeXzSpread;
		cloud.smokeYSpread = smokeYSpread;
		cloud.smokeSpeed = smokeSpeed;

		if (owner != null) {
			cloud.ownerUuid = owner.m_20148_();
		}

		level.m_7967_(cloud);
		cloud.spawnInitialSmoke(level);
		return cloud;
	}

	private void spawnInitialSmoke(ServerLevel level) {
		SimpleParticleType particleType = this.smallVisuals ? (SimpleParticleType) HydraRocketContent.HYDRA_WP_SMOKE_SCREEN_SMALL.get() : (SimpleParticleType) HydraRocketContent.HYDRA_WP_SMOKE_SCREEN.get();
		// The burst is raised 0.12 above the cloud's position.
		level.m_8767_(particleType, this.m_20185_(), this.m_20186_() + 0.12, this.m_20189_(), this.particleCount, this.smokeXzSpread, this.smokeYSpread, this.smokeXzSpread, this.smokeSpeed);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * No synced data is defined, so clients never receive the radius or the profile.
	 */
	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Life and SmallVisuals are read without a presence check. Every other value is read only
		// when its key exists, and keeps its rocket default otherwise.
		this.life = tag.m_128451_(LIFE_TAG);
		if (tag.m_128403_(OWNER_UUID_TAG)) {
			this.ownerUuid = tag.m_128342_(OWNER_UUID_TAG);
		}
		if (tag.m_128441_(EFFECT_RADIUS_TAG)) {
			this.effectRadius = tag.m_128459_(EFFECT_RADIUS_TAG);
		}
		this.smallVisuals = tag.m_128471_(SMALL_VISUALS_TAG);
		if (tag.m_128441_(PARTICLE_COUNT_TAG)) {
			this.particleCount = tag.m_128451_(PARTICLE_COUNT_TAG);
		}
		if (tag.m_128441_(SMOKE_XZ_SPREAD_TAG)) {
			this.smokeXzSpread = tag.m_128459_(SMOKE_XZ_SPREAD_TAG);
		}
		if (tag.m_128441_(SMOKE_Y_SPREAD_TAG)) {
			this.smokeYSpread = tag.m_128459_(SMOKE_Y_SPREAD_TAG);
		}
		if (tag.m_128441_(SMOKE_SPEED_TAG)) {
			this.smokeSpeed = tag.m_128459_(SMOKE_SPEED_TAG);
		}
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_(LIFE_TAG, this.life);
		// The owner key is written only when an owner exists, which matches the presence check on
		// read.
		if (this.ownerUuid != null) {
			tag.m_128362_(OWNER_UUID_TAG, this.ownerUuid);
		}
		tag.m_128347_(EFFECT_RADIUS_TAG, this.effectRadius);
		tag.m_128379_(SMALL_VISUALS_TAG, this.smallVisuals);
		tag.m_128405_(PARTICLE_COUNT_TAG, this.particleCount);
		tag.m_128347_(SMOKE_XZ_SPREAD_TAG, this.smokeXzSpread);
		tag.m_128347_(SMOKE_Y_SPREAD_TAG, this.smokeYSpread);
		tag.m_128347_(SMOKE_SPEED_TAG, this.smokeSpeed);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// The flags are reapplied and motion is zeroed after the superclass tick, so the cloud
		// stays where it spawned.
		this.f_19794_ = true;
		this.m_20242_(true);
		this.m_6842_(true);
		this.m_20256_(Vec3.f_82478_);

		// When the level's f_46443_ flag is set, the tick stops here, so burning and the life
		// count happen only in the ServerLevel branch.
		if (this.m_9236_().f_46443_) {
			return;
		}

		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			// The check runs before the increment, so the first burn lands on the first server
			// tick, while life is still 0.
			if (this.life % 5 == 0) {
				applyCloudBurn(serverLevel);
			}

			this.life++;
			// For example, life goes from 199 to 200 on the 200th tick, and m_146870_ is called.
			if (this.life >= MAX_LIFETIME_TICKS) {
				this.m_146870_();
			}
			return;
		}
	}

	private void applyCloudBurn(ServerLevel level) {
		// The box query is cube-shaped, so the squared-distance test below trims it to a sphere.
		// With radius 7, a target offset (5, 5, 5) lies about 8.66 away and is skipped.
		AABB area = this.m_20191_().m_82400_(this.effectRadius);
		double radiusSqr = this.effectRadius * this.effectRadius;
		for (LivingEntity living : level.m_45976_(LivingEntity.class, area)) {
			if (living.m_213877_() || !living.m_6084_()) {
				continue;
			}
			// The owner is matched by UUID rather than by reference, so the exemption survives a
			// reload.
			if (this.ownerUuid != null && this.ownerUuid.equals(living.m_20148_())) {
				continue;
			}
			if (living.m_20238_(this.m_20182_()) > radiusSqr) {
				continue;
			}

			HydraWhitePhosphorusPayload.markWhitePhosphorusBurn(living, CLOUD_WP_BURN_TICKS);
			living.m_20254_(CLOUD_FIRE_SECONDS);
		}
	}

	@Override
	public boolean m_6087_() {
		return false;
	}

	@Override
	public boolean m_5829_() {
		return false;
	}

}

/*
 * Implements an arrow-based white phosphorus rocket that accelerates for a fixed flight time and
 * detonates on contact. shootFromPod sets it up and launches it. For the first
 * MAX_FLIGHT_TIME_TICKS of flight, counted in persistent data under "Time", each tick emits
 * particles, plays a flight sound every fifth tick on the server, and multiplies velocity. An
 * entity hit, a block hit, or a tick that ends with m_5830_ true routes to explode. On the server,
 * explode hands off to HydraWhitePhosphorusPayload.explode with the m_19749_ owner and then calls
 * m_146870_.
 */
package com.weldaTo.compat;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class HydraWhitePhosphorusRocketProjectileEntity extends AbstractArrow implements ItemSupplier {

	/**
	 * Past this tick count, thrust, particles and sounds stop, but this class does not remove the
	 * rocket.
	 */
	public static final int MAX_FLIGHT_TIME_TICKS = 70;
	public static final float LAUNCH_SPEED = 6.0F;
	public static final double BASE_DAMAGE = 4.0D;
	public static final int KNOCKBACK = 5;
	/**
	 * Applied every tick, so it compounds: 1.0175^70 is about 3.37. That takes the launch speed of
	 * 6 to about 20, apart from any changes the superclass tick makes to motion.
	 */
	public static final double HYDRA_THRUST_FACTOR = 1.0175D;

	/**
	 * Starts as the Vec3.f_82478_ constant. The reference comparison in m_8119_ treats that exact
	 * instance as "not yet recorded".
	 */
	private Vec3 lastFreePos = Vec3.f_82478_;

	public HydraWhitePhosphorusRocketProjectileEntity(EntityType<? extends HydraWhitePhosphorusRocketProjectileEntity> type, Level world) {
		super(type, world);
		this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
	}

	public HydraWhitePhosphorusRocketProjectileEntity(EntityType<? extends HydraWhitePhosphorusRocketProjectileEntity> type, LivingEntity shooter, Level world) {
		super(type, shooter, world);
		this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
	}

	public HydraWhitePhosphorusRocketProjectileEntity(EntityType<? extends HydraWhitePhosphorusRocketProjectileEntity> type, double x, double y, double z, Level world) {
		super(type, x, y, z, world);
		this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public ItemStack m_7846_() {
		return new ItemStack((ItemLike) HydraRocketContent.HYDRA_WP_ROCKET.get());
	}

	@Override
	protected ItemStack m_7941_() {
		return new ItemStack((ItemLike) HydraRocketContent.HYDRA_WP_ROCKET.get());
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		// The payload goes off at the entity hit location before the superclass handling runs.
		this.explode(result.m_82450_());
		super.m_5790_(result);
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		// The impact point is pushed 0.12 along the struck face's direction, so the payload is
		// centred just off the surface rather than inside the block.
		super.m_8060_(result);
		Vec3 impactPos = result.m_82450_().m_82520_(result.m_82434_().m_122429_() * 0.12, result.m_82434_().m_122430_() * 0.12, result.m_82434_().m_122431_() * 0.12);
		this.explode(impactPos);
	}

	@Override
	public void m_8119_() {
		// Captured before super moves the rocket, so it can serve as the fallback position.
		Vec3 before = this.m_20182_();
		super.m_8119_();

		// Track the last position outside of blocks so an embedded rocket can still detonate in the open
		if (!this.m_5830_()) {
			this.lastFreePos = this.m_20182_();
		} else if (this.lastFreePos == Vec3.f_82478_) {
			this.lastFreePos = before;
		}

		Level level = this.m_9236_();

		CompoundTag tag = this.getPersistentData();
		// MaxTime is written on every tick but never read in this class.
		tag.m_128347_("MaxTime", MAX_FLIGHT_TIME_TICKS);
		double time = tag.m_128459_("Time") + 1.0D;
		tag.m_128347_("Time", time);

		// The first tick makes time 1, so this branch runs for times 1 through 70.
		if (time <= MAX_FLIGHT_TIME_TICKS) {
			this.spawnFlightParticles();

			// The floating-point test for a multiple of 5 fires at times 5, 10, …, 70, giving 14
			// sounds in total.
			if (Math.abs((time / 5.0D) - Math.round(time / 5.0D)) < 0.000001D && level instanceof ServerLevel serverLevel) {
				SoundEvent flightSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "rocketflight"));
				// If the sound is not registered, the lookup returns null and flight stays silent.
				if (flightSound != null) {
					serverLevel.m_5594_(null, BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_()),
						flightSound, SoundSource.NEUTRAL, 10, (float) Mth.m_216263_(this.f_19796_, 1.3d, 1.4d));
				}
			}

			// Thrust is applied after the superclass tick, so it shapes the next tick's movement.
			this.m_20256_(this.m_20184_().m_82490_(HYDRA_THRUST_FACTOR));
		}

		if (this.m_5830_()) {
			Vec3 fallbackPos = this.lastFreePos;
			Vec3 motion = this.m_20184_();
			// The direction is normalised only for non-negligible motion, which avoids normalising
			// a near-zero vector. The blast sits 0.15 ahead of the last free position.
			if (motion.m_82556_() > 1.0E-6D) {
				fallbackPos = fallbackPos.m_82549_(motion.m_82541_().m_82490_(0.15D));
			}

			this.explode(fallbackPos);
		}
	}

	private void spawnFlightParticles() {
		Level level = this.m_9236_();
		// Particles are spawned only when the level's f_46443_ flag is set. On the other side this
		// method does nothing.
		if (!level.f_46443_) {
			return;
		}

		SimpleParticleType campSmoke = (SimpleParticleType) CrustyChunksModParticleTypes.CAMP_SMOKE.get();
		SimpleParticleType rocketFlame = (SimpleParticleType) CrustyChunksModParticleTypes.ROCKET_FLAME.get();

		RandomSource random = this.f_19796_;
		// Four smoke puffs with ±0.1 jitter in position and velocity, then one flame carrying the
		// current motion.
		for (int i = 0; i < 4; i++) {
			level.m_7106_(
				campSmoke,
				this.m_20185_() + Mth.m_216263_(random, -0.1D, 0.1D),
				this.m_20186_() + Mth.m_216263_(random, -0.1D, 0.1D),
				this.m_20189_() + Mth.m_216263_(random, -0.1D, 0.1D),
				Mth.m_216263_(random, -0.1D, 0.1D),
				Mth.m_216263_(random, -0.1D, 0.1D),
				Mth.m_216263_(random, -0.1D, 0.1D)
			);
		}

		Vec3 motion = this.m_20184_();
		level.m_7106_(rocketFlame, this.m_20185_(), this.m_20186_(), this.m_20189_(), motion.f_82479_, motion.f_82480_, motion.f_82481_);
	}

	private void explode(Vec3 impactPos) {
		// explode can be reached more than once in one tick, for example from a block hit and then
		// the m_5830_ check. This guard stops the payload running again once m_213877_ reports
		// true.
		if (this.m_213877_()) {
			return;
		}

		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			// The m_19749_ owner may be null. The payload then spares nobody as owner, and the
			// cloud stores no owner UUID.
			HydraWhitePhosphorusPayload.explode(serverLevel, impactPos, this.m_19749_());
			this.m_146870_();
		}
	}

	public static HydraWhitePhosphorusRocketProjectileEntity shootFromPod(ServerLevel level, Vec3 spawnPos, Vec3 launchDirection) {
		HydraWhitePhosphorusRocketProjectileEntity projectile = new HydraWhitePhosphorusRocketProjectileEntity(HydraRocketContent.HYDRA_WP_ROCKET_PROJECTILE.get(), level);
		projectile.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
		projectile.m_20242_(true);
		projectile.m_36762_(true);
		projectile.m_36781_(BASE_DAMAGE);
		projectile.m_36735_(KNOCKBACK);
		projectile.m_20254_(100);

		// A zero-length direction falls back to +Z, so the launch never normalises a zero vector.
		Vec3 direction = launchDirection.m_82556_() > 1.0E-6D ? launchDirection.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
		// Inaccuracy is 0, so the rocket flies exactly along the normalised direction.
		projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, LAUNCH_SPEED, 0.0F);

		level.m_7967_(projectile);

		HydraRocketProjectileEntity.playLaunchSounds(level, spawnPos);

		return projectile;
	}

}

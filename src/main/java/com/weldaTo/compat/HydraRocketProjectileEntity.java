/*
 * A rocket built on AbstractArrow that can never be picked up and blows up on contact.
 * shootFromPod configures it, aims it along a normalised direction at speed 6 with no spread, adds
 * it to the level and plays two launch sounds. For its first 70 ticks each tick emits smoke and
 * flame, plays a flight sound every fifth tick and multiplies its velocity by 1.0175. Entity hits,
 * block hits and a per-tick m_5830_ check all lead to explode, which runs
 * ExplosionExampleProcedure with 2.0 and removes the rocket.
 */
package com.weldaTo.compat;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.mcreator.crustychunks.procedures.ExplosionExampleProcedure;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public class HydraRocketProjectileEntity extends AbstractArrow implements ItemSupplier {
   public static final double FIRE_SPEAR_THRUST_FACTOR = 1.01;
   public static final double HYDRA_THRUST_MULTIPLIER = 1.75;
   public static final double HYDRA_THRUST_FACTOR = 1.0175;
   /**
    * Thrust, particles and flight sounds stop after this many ticks, counted in the Time entry of
    * persistent data.
    */
   public static final int MAX_FLIGHT_TIME_TICKS = 70;
   public static final float LAUNCH_SPEED = 6.0F;
   public static final double BASE_DAMAGE = 4.0;
   public static final int KNOCKBACK = 5;

   public HydraRocketProjectileEntity(EntityType<? extends HydraRocketProjectileEntity> entityType, Level world) {
      super(entityType, world);
      // Each constructor sets this so a landed rocket can't be collected as an item.
      this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
   }

   public HydraRocketProjectileEntity(EntityType<? extends HydraRocketProjectileEntity> entityType, LivingEntity shooter, Level world) {
      super(entityType, shooter, world);
      this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
   }

   public HydraRocketProjectileEntity(EntityType<? extends HydraRocketProjectileEntity> entityType, double x, double y, double z, Level world) {
      super(entityType, x, y, z, world);
      this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
   }

   @Override
   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   @Override
   public ItemStack m_7846_() {
      return new ItemStack(HydraRocketContent.HYDRA_ROCKET.get());
   }

   @Override
   protected ItemStack m_7941_() {
      return new ItemStack(HydraRocketContent.HYDRA_ROCKET.get());
   }

   @Override
   protected void m_5790_(EntityHitResult result) {
      // On an entity hit the explosion runs before the inherited handling; on a block hit the
      // order is reversed.
      this.explode();
      super.m_5790_(result);
   }

   @Override
   protected void m_8060_(BlockHitResult result) {
      super.m_8060_(result);
      this.explode();
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      Level level = this.m_9236_();
      CompoundTag tag = this.getPersistentData();
      tag.m_128347_("MaxTime", (double)MAX_FLIGHT_TIME_TICKS);
      // Time starts from whatever the tag holds and gains 1 per tick, so on a fresh rocket the
      // first tick counts as 1.
      double time = tag.m_128459_("Time") + 1.0D;
      tag.m_128347_("Time", time);
      if (time <= (double)MAX_FLIGHT_TIME_TICKS) {
         this.spawnFlightParticles();
         // Whole multiples of 5 pass this test, so ticks 5, 10 and so on through 70 each play the
         // flight sound: 14 times in all.
         if (Math.abs(time / 5.0D - (double)Math.round(time / 5.0D)) < 1.0E-6D && level instanceof ServerLevel serverLevel) {
            SoundEvent flightSound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "rocketflight"));
            if (flightSound != null) {
               serverLevel.m_5594_(null, BlockPos.m_274561_(this.m_20185_(), this.m_20186_(), this.m_20189_()), flightSound, SoundSource.NEUTRAL, 10.0F, (float)Mth.m_216263_(this.f_19796_, 1.3D, 1.4D));
            }
         }
         // Compounded over 70 ticks this multiplies speed by about 1.0175^70 ≈ 3.37, on top of
         // whatever super.m_8119_ applies.
         this.m_20256_(this.m_20184_().m_82490_(HYDRA_THRUST_FACTOR));
      }
      // This check runs every tick, also after the 70-tick window.
      if (this.m_5830_()) {
         this.explode();
      }
   }

   private void spawnFlightParticles() {
      Level level = this.m_9236_();
      // Returns unless f_46443_ is set, the opposite condition from explode, so particles and
      // explosions happen on different sides.
      if (!level.f_46443_) {
         return;
      }
      SimpleParticleType campSmoke = CrustyChunksModParticleTypes.CAMP_SMOKE.get();
      SimpleParticleType rocketFlame = CrustyChunksModParticleTypes.ROCKET_FLAME.get();
      RandomSource random = this.f_19796_;
      for (int i = 0; i < 4; ++i) {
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
      // The flame particle takes the rocket's current velocity as its motion, so it trails along
      // the flight path.
      level.m_7106_(rocketFlame, this.m_20185_(), this.m_20186_(), this.m_20189_(), motion.f_82479_, motion.f_82480_, motion.f_82481_);
   }

   private void explode() {
      // Returns at once when m_213877_ reports true; hits and the per-tick check can each call
      // this method.
      if (this.m_213877_()) {
         return;
      }
      Level level = this.m_9236_();
      if (!level.f_46443_) {
         ExplosionExampleProcedure.execute(level, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2.0D);
         this.m_146870_();
      }
   }

   public static HydraRocketProjectileEntity shootFromPod(ServerLevel level, Vec3 spawnPos, Vec3 launchDirection) {
      HydraRocketProjectileEntity projectile = new HydraRocketProjectileEntity(HydraRocketContent.HYDRA_ROCKET_PROJECTILE.get(), level);
      projectile.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
      projectile.m_20242_(true);
      projectile.m_36762_(true);
      projectile.m_36781_(4.0D);
      projectile.m_36735_(5);
      projectile.m_20254_(100);
      // A near-zero direction would normalise badly, so it falls back to +Z (0, 0, 1).
      Vec3 direction = launchDirection.m_82556_() > 1.0E-6D ? launchDirection.m_82541_() : new Vec3(0.0D, 0.0D, 1.0D);
      projectile.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, LAUNCH_SPEED, 0.0F);
      level.m_7967_(projectile);
      playLaunchSounds(level, spawnPos);
      return projectile;
   }

   /**
    * Each sound is looked up by its crusty_chunks id and skipped when the registry returns
    * nothing.
    */
   public static void playLaunchSounds(ServerLevel level, Vec3 spawnPos) {
      SoundEvent heavyLaunch = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "heavylaunch"));
      if (heavyLaunch != null) {
         level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, heavyLaunch, SoundSource.PLAYERS, 1.0F, 1.0F);
      }
      SoundEvent podFar = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("crusty_chunks", "peelerpodfar"));
      if (podFar != null) {
         level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, podFar, SoundSource.PLAYERS, 2.0F, 1.0F);
      }
   }
}

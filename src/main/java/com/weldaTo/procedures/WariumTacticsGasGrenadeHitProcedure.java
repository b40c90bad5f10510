/*
 * Handles a gas grenade impact. On a server world it bursts 25 gas-cloud particles one block above
 * the hit point. It then queues a task 20 ticks later that spawns ten toxic-cloud detector
 * projectiles ahead of the impact along the grenade's motion, and plays a small explosion sound.
 */
package com.weldaTo.procedures;

import net.mcreator.crustychunks.CrustyChunksMod;
import net.mcreator.crustychunks.entity.ToxicCloudDetectorEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class WariumTacticsGasGrenadeHitProcedure {
	private static final int EMITTER_COUNT = 10;
	private static final float EMITTER_SPEED = 2.5F;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;

		if (world instanceof ServerLevel server)
			server.m_8767_((SimpleParticleType) (CrustyChunksModParticleTypes.GAS_CLOUD.get()), x, y + 1, z, 25, 0.5, 0.5, 0.5, 0.02);

		// Delay detector spawn by 1 second.
		CrustyChunksMod.queueServerWork(20, () -> {
			// The type check repeats inside the task because the task runs later, and the entity's
			// motion is read at that moment rather than at impact.
			if (world instanceof ServerLevel serverLevel) {
				RandomSource rng = RandomSource.m_216327_();
				// Spawn the detectors around the impact point with random offsets and velocities.
				for (int i = 0; i < 10; i++) {
					Projectile emitter = new ToxicCloudDetectorEntity((EntityType) (CrustyChunksModEntities.TOXIC_CLOUD_DETECTOR.get()), serverLevel);
					// Detectors are pushed 1.5 to 2.5 times the motion vector from impact, e.g.
					// x-motion 0.4 with r 2 gives px = x + 0.8.
					double r = Mth.m_216263_(rng, 1.5, 2.5);
					double px = x + entity.m_20184_().f_82479_ * r;
					// The extra 2 lifts each detector two blocks above the projected point.
					double py = y + entity.m_20184_().f_82480_ * r + 2;
					double pz = z + entity.m_20184_().f_82481_ * r;
					emitter.m_6034_(px, py, pz);
					double vx = Mth.m_216263_(rng, -1, 1);
					// The vertical range starts at 0.25, so every detector gets some upward push,
					// while x and z may go either way.
					double vy = Mth.m_216263_(rng, 0.25, 1);
					double vz = Mth.m_216263_(rng, -1, 1);
					// Launch speed 2.5 with zero spread, so the random vector alone sets each
					// direction.
					emitter.m_6686_((vx), (vy), (vz), 2.5F, 0);
					serverLevel.m_7967_(emitter);
				}
				playSound(world, x, y, z, "crusty_chunks:smallexplosion", 3f, 1.6f);
			}
		});
	}

	/**
	 * Returns silently when the id fails to parse or has no registered sound. A server plays the
	 * sound to nearby players, and a client plays it only locally.
	 */
	private static void playSound(LevelAccessor world, double x, double y, double z, String id, float volume, float pitch) {
		if (world instanceof Level level) {
			ResourceLocation rl = ResourceLocation.m_135820_(id);
			if (rl == null)
				return;
			SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(rl);
			if (se == null)
				return;
			BlockPos pos = BlockPos.m_274561_(x, y, z);
			if (!level.m_5776_()) {
				level.m_5594_(null, pos, se, SoundSource.BLOCKS, volume, pitch);
			} else {
				level.m_7785_(x, y, z, se, SoundSource.BLOCKS, volume, pitch, false);
			}
		}
	}
}

/*
 * Turns a tagged projectile's impact into a flak burst. mark writes a boolean flag into the
 * entity's persistent data, and isMarked reads it back. handleImpact checks that flag first and
 * returns false for unmarked sources, so the caller can keep its own handling. For marked sources
 * it runs the damage and crack procedures at once. On a server level it then queues a task one
 * tick later that fires seven fragments, sets off a small explosion and removes the source.
 */
package com.weldaTo.compat;

import net.mcreator.crustychunks.CrustyChunksMod;
import net.mcreator.crustychunks.entity.HVParticleProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.procedures.DamagesProcedure;
import net.mcreator.crustychunks.procedures.HeavyCrackProcedureProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class SmallFlakBurstSupport {

	/**
	 * Persistent-data key shared by mark and isMarked; it must be set on the entity before impact,
	 * or handleImpact returns false.
	 */
	private static final String TAG_CUSTOM_SMALL_FLAK = "WT_CustomSmallFlak";

	private SmallFlakBurstSupport() {
	}

	public static void mark(Entity entity) {
		entity.getPersistentData().m_128379_(TAG_CUSTOM_SMALL_FLAK, true);
	}

	public static boolean isMarked(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_(TAG_CUSTOM_SMALL_FLAK);
	}

	public static boolean handleImpact(LevelAccessor world, double x, double y, double z, Entity source) {
		if (!isMarked(source))
			return false;

		DamagesProcedure.execute(world, x, y, z);
		HeavyCrackProcedureProcedure.execute(world, x, y, z);

		if (world instanceof ServerLevel serverLevel) {
			// Motion and owner are read now, before the delayed task runs, so the fragments follow
			// the direction the source had at impact.
			Vec3 motion = source.m_20184_();
			Entity owner = source instanceof Projectile projectile ? projectile.m_19749_() : null;
			CrustyChunksMod.queueServerWork(1, () -> {
				for (int i = 0; i < 7; i++) {
					spawnFragment(serverLevel, x, y, z, motion, owner);
				}
				serverLevel.m_254849_(null, x, y, z, 0.5F, Level.ExplosionInteraction.TNT);
				if (!source.m_213877_())
					source.m_146870_();
			});
		} else if (!source.m_213877_()) {
			source.m_146870_();
		}
		return true;
	}

	private static void spawnFragment(ServerLevel level, double x, double y, double z, Vec3 motion, Entity owner) {
		Vec3 shootVector = motion;
		// A near-zero vector (squared length below 1e-6) would give the fragments no direction, so
		// they are fired straight up instead.
		if (shootVector.m_82556_() < 1.0E-6)
			shootVector = new Vec3(0.0, 1.0, 0.0);
		HVParticleProjectileEntity fragment = new HVParticleProjectileEntity(
				(EntityType<HVParticleProjectileEntity>) CrustyChunksModEntities.HV_PARTICLE_PROJECTILE.get(), level);
		fragment.m_6034_(x, y, z);
		if (owner != null)
			fragment.m_5602_(owner);
		fragment.m_36781_(5.0);
		fragment.m_36735_(1);
		fragment.m_36762_(true);
		fragment.m_20242_(true);
		// Speed 6 with inaccuracy 22 scatters the seven fragments widely around the shared vector.
		fragment.m_6686_((double) shootVector.f_82479_, (double) shootVector.f_82480_, (double) shootVector.f_82481_,
				6.0F, 22.0F);
		level.m_7967_(fragment);
	}
}

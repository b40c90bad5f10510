/*
 * Listens on the Forge event bus and implements white phosphorus effects around a per-entity
 * counter kept under WP_BURN_TICKS_TAG in persistent data. explode runs a smoke explosion
 * procedure, marks and ignites living entities in a cube around the point, and spawns a rocket
 * cloud. markWhitePhosphorusBurn raises the counter, and onLivingTick lowers it by one per tick.
 * While the counter is positive, onLivingHurt adds extra damage for two damage types. onLivingHurt
 * also marks entities hit directly by the rocket projectile or by the PHOSPHORUS_PARTICLE entity
 * type.
 */
package com.weldaTo.compat;

import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.procedures.SmallSmokeExplosionProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HydraWhitePhosphorusPayload {

	/**
	 * Persistent-data key, also written from the cloud entity through markWhitePhosphorusBurn.
	 */
	public static final String WP_BURN_TICKS_TAG = "WT_HydraWpBurnTicks";

	private static final int DIRECT_WP_BURN_TICKS = 120;
	private static final int DIRECT_WP_FIRE_SECONDS = 6;
	/**
	 * Half the side of a cube, not a sphere radius. A target near a corner can be about 4.76
	 * blocks away and still be hit.
	 */
	private static final double BLAST_RADIUS = 2.75;
	private static final float EXTRA_WP_FIRE_TICK_DAMAGE = 2.0F;

	private HydraWhitePhosphorusPayload() {
	}

	/**
	 * The direct burn runs before the cloud spawns. The cloud's first burn, at 80 ticks, then
	 * cannot lower the 120 set here.
	 */
	public static void explode(ServerLevel level, Vec3 pos, Entity owner) {
		SmallSmokeExplosionProcedure.execute(level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
		burnNearbyTargets(level, pos, owner);
		HydraWhitePhosphorusCloudEntity.spawnFromRocket(level, pos, owner);
	}

	private static void burnNearbyTargets(ServerLevel level, Vec3 pos, Entity owner) {
		AABB area = new AABB(pos.f_82479_ - BLAST_RADIUS, pos.f_82480_ - BLAST_RADIUS, pos.f_82481_ - BLAST_RADIUS, pos.f_82479_ + BLAST_RADIUS, pos.f_82480_ + BLAST_RADIUS, pos.f_82481_ + BLAST_RADIUS);

		for (LivingEntity living : level.m_45976_(LivingEntity.class, area)) {
			// owner may be null, in which case only the first two checks apply. The entity
			// returned by owner.m_20202_() is also spared.
			if (living.m_213877_() || living == owner || owner != null && living == owner.m_20202_()) {
				continue;
			}

			markWhitePhosphorusBurn(living, DIRECT_WP_BURN_TICKS);
			living.m_20254_(DIRECT_WP_FIRE_SECONDS);
		}
	}

	/**
	 * Keeps the longer of the two counts. Existing 50 with incoming 80 becomes 80, and existing
	 * 100 with incoming 80 stays 100. A null entity or a non-positive count changes nothing.
	 */
	public static void markWhitePhosphorusBurn(LivingEntity living, int ticks) {
		if (living == null || ticks <= 0) {
			return;
		}

		int current = living.getPersistentData().m_128451_(WP_BURN_TICKS_TAG);
		living.getPersistentData().m_128405_(WP_BURN_TICKS_TAG, Math.max(current, ticks));
	}

	@SubscribeEvent
	public static void onLivingTick(LivingEvent.LivingTickEvent event) {
		LivingEntity living = event.getEntity();
		// Counting runs only when the level's f_46443_ flag is clear.
		if (living.m_9236_().f_46443_) {
			return;
		}

		CompoundTag data = living.getPersistentData();
		int ticks = data.m_128451_(WP_BURN_TICKS_TAG);
		// Decrementing stops at 0, and the key is left in place.
		if (ticks > 0) {
			data.m_128405_(WP_BURN_TICKS_TAG, ticks - 1);
		}
	}

	@SubscribeEvent
	public static void onLivingHurt(LivingHurtEvent event) {
		if (event.getEntity().m_9236_().f_46443_) {
			return;
		}

		LivingEntity living = event.getEntity();
		Entity direct = event.getSource().m_7640_();
		// A direct projectile hit only marks and ignites the target. Returning here means the
		// bonus damage is not added to that same hit.
		if (direct instanceof HydraWhitePhosphorusRocketProjectileEntity) {
			markWhitePhosphorusBurn(living, DIRECT_WP_BURN_TICKS);
			living.m_20254_(DIRECT_WP_FIRE_SECONDS);
			return;
		}

		if (direct != null && direct.m_6095_() == CrustyChunksModEntities.PHOSPHORUS_PARTICLE.get()) {
			markWhitePhosphorusBurn(living, DIRECT_WP_BURN_TICKS);
			living.m_20254_(DIRECT_WP_FIRE_SECONDS);
			return;
		}

		// The bonus applies only to these two damage types and only while the counter is positive.
		// For example, a 1.0 hit becomes 3.0.
		if (event.getSource().m_276093_(DamageTypes.f_268468_) || event.getSource().m_276093_(DamageTypes.f_268631_)) {
			if (living.getPersistentData().m_128451_(WP_BURN_TICKS_TAG) > 0) {
				event.setAmount(event.getAmount() + EXTRA_WP_FIRE_TICK_DAMAGE);
			}
		}
	}

}

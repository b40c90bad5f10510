/*
 * Handles an incendiary grenade impact by running the gasoline explosion at three points projected
 * ahead of the hit along the grenade's motion. It then plays a near and a far explosion sound at
 * the hit point.
 */
package com.weldaTo.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public class WariumTacticsIncendiaryGrenadeHitProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null)
			return;

		for (int i = 0; i < 3; i++) {
			// Each point draws its own scale from 1.5 to 2.5, so a motion of (0.4, -0.2, 0) with
			// scale 2 offsets it by (0.8, -0.4, 0). A motionless entity puts all three points at
			// the hit point.
			double r = Mth.m_216263_(RandomSource.m_216327_(), 1.5, 2.5);
			double px = x + entity.m_20184_().f_82479_ * r;
			double py = y + entity.m_20184_().f_82480_ * r;
			double pz = z + entity.m_20184_().f_82481_ * r;
			WariumTacticsGasolineExplosionProcedure.execute(world, px, py, pz);
		}
		playSound(world, x, y, z, "crusty_chunks:smallexplosion", 10f, 1f);
		playSound(world, x, y, z, "crusty_chunks:explosionsmallfar", 40f, 1f);
	}

	/**
	 * Unparsable or unregistered ids play nothing, and sounds use the neutral category.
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
				level.m_5594_(null, pos, se, SoundSource.NEUTRAL, volume, pitch);
			} else {
				level.m_7785_(x, y, z, se, SoundSource.NEUTRAL, volume, pitch, false);
			}
		}
	}
}

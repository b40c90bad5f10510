/*
 * Sets fire to a small block column around a point and removes the block at that point without
 * drops. On a server world it also sprays 50 flamethrower embers from that point.
 */
package com.weldaTo.procedures;

import net.mcreator.crustychunks.entity.FlameThrowerEmberEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.mcreator.crustychunks.procedures.BurnBlockProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;

public class WariumTacticsGasolineExplosionProcedure {
	private static final double RADIUS = 1.5;
	private static final int EMBER_COUNT = 50;

	public static void execute(LevelAccessor world, double x, double y, double z) {
		for (double i = -4; i < 4; i++) {
			for (double j = -3; j < 1; j++) {
				for (double k = -4; k < 4; k++) {
					// Only i and k in -1..1 pass, because the corner distance sqrt(2) ≈ 1.41 is
					// under 1.5 and 2 is not. Nine columns over j = -3..0 give 36 burn calls.
					if (Math.sqrt(Math.pow(i, 2) + Math.pow(k, 2)) < RADIUS) {
						// regular burn
						BurnBlockProcedure.execute(world, x+i, y+j, z+k);
					}
				}
			}
		}

		// removes the source block
		world.m_46961_(BlockPos.m_274561_(x, y, z), false);
		if (world instanceof ServerLevel serverLevel) {
			for (int i = 0; i < 50; i++) {
				Projectile emberEntity = new FlameThrowerEmberEntity((EntityType) (CrustyChunksModEntities.FLAME_THROWER_EMBER.get()), serverLevel);
				emberEntity.m_6034_(x, y, z);
				// The embers are aimed straight up at speed 0.2, but the spread of 180 scatters
				// them widely.
				emberEntity.m_6686_((0), (1), (0), (float) (0.2), (180));
				serverLevel.m_7967_(emberEntity);
			}
		}
	}
}

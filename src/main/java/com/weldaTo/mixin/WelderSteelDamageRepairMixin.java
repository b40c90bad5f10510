/*
 * Detects when a welder right-click lowers the damage of Warium steel blocks and syncs those
 * blocks into SteelDamageSavedData. A HEAD hook records the integer damage property of every
 * Warium steel block in the 3×3×3 cube around the clicked spot, keyed by packed BlockPos, in a
 * thread-local map. A RETURN hook, after the welder procedure has run, rereads each recorded block
 * and calls syncFromBlock only where damage went down. The map is cleared before capture and
 * cleared and removed after the comparison, so both hooks must pair within one execute call on the
 * same thread.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.SteelDamageSavedData;
import com.weldaTo.compat.WariumExplosionCompat;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.crustychunks.procedures.WelderRightclickedOnBlockProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WelderRightclickedOnBlockProcedure.class, remap = false)
public abstract class WelderSteelDamageRepairMixin {

	/**
	 * Being per thread, a capture on one thread cannot be seen or overwritten by an execute call
	 * on another.
	 */
	@Unique
	private static final ThreadLocal<Map<Long, Integer>> WARIUMTACTICS$DAMAGE_BEFORE = ThreadLocal.withInitial(HashMap::new);

	@Inject(method = "execute", at = @At("HEAD"), remap = false)
	private static void wariumtactics$captureSteelDamage(LevelAccessor world, double x, double y, double z,
														  Entity entity, ItemStack itemstack, CallbackInfo ci) {
		Map<Long, Integer> before = WARIUMTACTICS$DAMAGE_BEFORE.get();
		// Cleared first so entries left from an earlier call cannot be compared against this one.
		before.clear();
		// Outside a ServerLevel the map stays empty, so the RETURN hook returns at once.
		if (!(world instanceof ServerLevel level)) {
			return;
		}
		for (int yy = -1; yy <= 1; yy++) {
			for (int xx = -1; xx <= 1; xx++) {
				for (int zz = -1; zz <= 1; zz++) {
					// Offsets are added to the double coordinates before conversion to a block
					// position.
					BlockPos pos = BlockPos.m_274561_(x + xx, y + yy, z + zz);
					BlockState state = level.m_8055_(pos);
					if (!WariumExplosionCompat.isWariumSteel(state)) {
						continue;
					}
					// Steel blocks without an integer damage property are not recorded.
					Integer damage = wariumtactics$getDamage(state);
					if (damage != null) {
						before.put(pos.m_121878_(), damage);
					}
				}
			}
		}
	}

	@Inject(method = "execute", at = @At("RETURN"), remap = false)
	private static void wariumtactics$repairSteelOverlay(LevelAccessor world, double x, double y, double z,
														  Entity entity, ItemStack itemstack, CallbackInfo ci) {
		Map<Long, Integer> before = WARIUMTACTICS$DAMAGE_BEFORE.get();
		try {
			if (!(world instanceof ServerLevel level) || before.isEmpty()) {
				return;
			}
			before.forEach((key, oldDamage) -> {
				BlockPos pos = BlockPos.m_122022_(key);
				BlockState repairedState = level.m_8055_(pos);
				// A position that is no longer Warium steel after the weld is skipped.
				if (!WariumExplosionCompat.isWariumSteel(repairedState)) {
					return;
				}
				Integer newDamage = wariumtactics$getDamage(repairedState);
				// Only a strict decrease syncs: damage 3 becoming 1 calls syncFromBlock, while 3
				// staying 3 or rising does not.
				if (newDamage == null || newDamage >= oldDamage) {
					return;
				}
				SteelDamageSavedData.syncFromBlock(level, pos);
			});
		} finally {
			before.clear();
			WARIUMTACTICS$DAMAGE_BEFORE.remove();
		}
	}

	/**
	 * Looks up a property named damage on the block's state definition and returns its value, or
	 * null when it is missing or not an IntegerProperty.
	 */
	@Unique
	private static Integer wariumtactics$getDamage(BlockState state) {
		Property<?> property = state.m_60734_().m_49965_().m_61081_("damage");
		if (property instanceof IntegerProperty damageProperty) {
			return state.m_61143_(damageProperty);
		}
		return null;
	}
}

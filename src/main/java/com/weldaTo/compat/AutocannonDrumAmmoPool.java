/*
 * Balances ammo counts kept in block-entity data across a face-connected cluster of drum blocks
 * beside a cannon, and does nothing on the client side. Both public entry points find the feeder
 * drum next to the cannon and settle on an ammo type, from the feeder or the nearest loaded drum.
 * They then run two passes in a fixed order: pipelineTowardFeeder shifts ammo inward along
 * breadth-first distance layers, and clampAndTopOffFeeder trims the feeder to its capacity and
 * fills it from the rest of the pool. Both passes skip drums that hold a different type, and every
 * breadth-first search is bounded by MAX_DRUMS.
 */
package com.weldaTo.compat;

import com.weldaTo.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared Warium drum pooling: Crusty autocannon drums + Warium's slab drums ({@link ModBlocks#AUTOCANNON_DRUM_SLAB}).
 * Ammo always flows hop-by-hop through connected drums to the feeder (cannon-adjacent) drum, then
 * the feeder tops off from the rest of the pool. Ammo is kept in the block NBT
 * {@code Ammo} / {@code AmmoType} of each drum.
 */
public final class AutocannonDrumAmmoPool {
	public static final String TAG_AMMO = "Ammo";
	public static final String TAG_AMMO_TYPE = "AmmoType";

	/**
	 * Native drums hold 200 small or 75 heavy rounds, single slabs 100 or 40; a double slab uses
	 * the native figure.
	 */
	private static final int CAP_SMALL_AUTOCANNON = 200;
	private static final int CAP_HEAVY_AUTOCANNON = 75;
	private static final int CAP_SMALL_AUTOCANNON_SLAB = 100;
	private static final int CAP_HEAVY_AUTOCANNON_SLAB = 40;
	/**
	 * In resolveAmmoType and clampAndTopOffFeeder this counts every probed position, drum or not;
	 * in pipelineTowardFeeder it counts only accepted drums.
	 */
	private static final int MAX_DRUMS = 64;

	private AutocannonDrumAmmoPool() {
	}

	/**
	 * Runs the same two passes as consolidateForCannon, but native drums use the cap the caller
	 * passes instead of one derived from the cannon block.
	 */
	public static void refillFeeder(LevelAccessor world, double x, double y, double z, int cap) {
		if (world == null || world.m_5776_())
			return;
		BlockPos cannonPos = BlockPos.m_274561_(x, y, z);
		BlockPos feederPos = findFeederDrum(world, cannonPos);
		if (feederPos == null)
			return;
		var feederBe = world.m_7702_(feederPos);
		if (feederBe == null)
			return;
		String ammoType = resolveAmmoType(world, feederPos, feederBe);
		if (ammoType.isEmpty())
			return;
		// The pipeline runs first so ammo can already pass down the chain into the feeder; top-off
		// then fills any space that is left.
		pipelineTowardFeeder(world, feederPos, ammoType, cap);
		clampAndTopOffFeeder(world, feederPos, ammoType, cap);
	}

	public static void consolidateForCannon(LevelAccessor world, double x, double y, double z) {
		if (world == null || world.m_5776_())
			return;
		BlockPos cannonPos = BlockPos.m_274561_(x, y, z);
		BlockState cannonState = world.m_8055_(cannonPos);
		ResourceLocation cannonId = ForgeRegistries.BLOCKS.getKey(cannonState.m_60734_());
		if (cannonId == null)
			return;

		BlockPos feederPos = findFeederDrum(world, cannonPos);
		if (feederPos == null)
			return;
		var feederBe = world.m_7702_(feederPos);
		if (feederBe == null)
			return;
		String ammoType = resolveAmmoType(world, feederPos, feederBe);
		if (ammoType.isEmpty())
			return;
		// crusty_chunks:autocannon gets the heavy 75-round cap; every other cannon id gets 200.
		int cap = capacityForCannon(cannonId);

		// Move ammunition through connected ammo drums toward the feeder, then top the feeder off.
		pipelineTowardFeeder(world, feederPos, ammoType, cap);
		clampAndTopOffFeeder(world, feederPos, ammoType, cap);
	}

	/** Neighbors to probe, in order, for the drum that feeds a cannon at {@code cannonPos}. */
	private static final Direction[] WARIUM_FEEDER_DIRS = {
			Direction.UP, Direction.DOWN,
			Direction.SOUTH, Direction.NORTH,
			Direction.EAST, Direction.WEST
	};

	/**
	 * Returns the first drum in WARIUM_FEEDER_DIRS order, so a drum above the cannon wins over one
	 * beside it; null when none of the six neighbours is a drum.
	 */
	private static BlockPos findFeederDrum(LevelAccessor world, BlockPos cannonPos) {
		for (Direction d : WARIUM_FEEDER_DIRS) {
			BlockPos np = cannonPos.m_121945_(d);
			if (isAutocannonDrum(world.m_8055_(np)))
				return np;
		}
		return null;
	}

	public static boolean isAutocannonDrum(BlockState state) {
		return state.m_60734_() == CrustyChunksModBlocks.AUTOCANNON_DRUM.get()
				|| state.m_60734_() == ModBlocks.AUTOCANNON_DRUM_SLAB.get();
	}

	/** Maps the slab drum to the default state of {@link CrustyChunksModBlocks#AUTOCANNON_DRUM}; other states pass through unchanged. */
	public static BlockState asNativeDrumForWarium(BlockState state) {
		if (state.m_60734_() == ModBlocks.AUTOCANNON_DRUM_SLAB.get())
			return CrustyChunksModBlocks.AUTOCANNON_DRUM.get().m_49966_();
		return state;
	}

	/**
	 * A type starting with "Small" gets 100 rounds; any other string, null or empty, gets the
	 * heavy 40.
	 */
	public static int slabCapacityForAmmoType(String ammoType) {
		return ammoType != null && ammoType.startsWith("Small")
				? CAP_SMALL_AUTOCANNON_SLAB
				: CAP_HEAVY_AUTOCANNON_SLAB;
	}

	/** Double slabs hold the native drum capacity; single slabs use {@link #slabCapacityForAmmoType(String)}. */
	public static int slabCapacityForAmmoType(String ammoType, BlockState state) {
		if (state.m_61138_(SlabBlock.f_56353_) && state.m_61143_(SlabBlock.f_56353_) == SlabType.DOUBLE)
			return nativeCapacityForAmmoType(ammoType);
		return slabCapacityForAmmoType(ammoType);
	}

	private static int nativeCapacityForAmmoType(String ammoType) {
		return ammoType != null && ammoType.startsWith("Small") ? CAP_SMALL_AUTOCANNON : CAP_HEAVY_AUTOCANNON;
	}

	/**
	 * Only lowers an over-full slab to its capacity and never adds ammo. A missing type reads as
	 * an empty string, so an untyped single slab is held to 40.
	 */
	public static void clampSlabDrum(LevelAccessor world, BlockPos pos) {
		if (world == null || world.m_5776_())
			return;
		if (world.m_8055_(pos).m_60734_() != ModBlocks.AUTOCANNON_DRUM_SLAB.get())
			return;
		var be = world.m_7702_(pos);
		if (be == null)
			return;
		String ammoType = be.getPersistentData().m_128461_(TAG_AMMO_TYPE);
		int capacity = slabCapacityForAmmoType(ammoType, world.m_8055_(pos));
		double ammo = be.getPersistentData().m_128459_(TAG_AMMO);
		if (ammo > capacity) {
			be.getPersistentData().m_128347_(TAG_AMMO, capacity);
			be.m_6596_();
		}
	}

	/**
	 * Slab drums size themselves from ammo type and slab shape, while native drums always take the
	 * caller's cap, for example 75 when consolidating for crusty_chunks:autocannon.
	 */
	private static int capacityForDrum(LevelAccessor world, BlockPos drumPos, String ammoType, int nativeCapacity) {
		return world.m_8055_(drumPos).m_60734_() == ModBlocks.AUTOCANNON_DRUM_SLAB.get()
				? slabCapacityForAmmoType(ammoType, world.m_8055_(drumPos))
				: nativeCapacity;
	}

	private static int capacityForCannon(ResourceLocation cannonId) {
		if ("crusty_chunks".equals(cannonId.m_135827_()) && "autocannon".equals(cannonId.m_135815_()))
			return CAP_HEAVY_AUTOCANNON;
		return CAP_SMALL_AUTOCANNON;
	}

	/**
	 * The feeder's own type wins. Otherwise a breadth-first search adopts the type of the nearest
	 * drum that has both a type and ammo above zero, and writes that type into the feeder. An
	 * empty return makes both callers stop.
	 */
	private static String resolveAmmoType(LevelAccessor world, BlockPos feederPos, BlockEntity feederBe) {
		String feederType = feederBe.getPersistentData().m_128461_(TAG_AMMO_TYPE);
		if (feederType != null && !feederType.isEmpty())
			return feederType;

		Set<BlockPos> visited = new HashSet<>();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		visited.add(feederPos);
		queue.add(feederPos);
		while (!queue.isEmpty() && visited.size() < MAX_DRUMS) {
			BlockPos current = queue.removeFirst();
			for (Direction direction : Direction.values()) {
				BlockPos candidate = current.m_121945_(direction);
				if (!visited.add(candidate))
					continue;
				if (!isAutocannonDrum(world.m_8055_(candidate)))
					continue;
				var candidateBe = world.m_7702_(candidate);
				if (candidateBe == null)
					continue;
				// The drum is queued before its ammo is checked, so the search can pass through
				// empty or untyped drums to loaded ones beyond.
				queue.addLast(candidate);
				String candidateType = candidateBe.getPersistentData().m_128461_(TAG_AMMO_TYPE);
				double candidateAmmo = candidateBe.getPersistentData().m_128459_(TAG_AMMO);
				if (candidateType != null && !candidateType.isEmpty() && candidateAmmo > 0.0) {
					feederBe.getPersistentData().m_128359_(TAG_AMMO_TYPE, candidateType);
					feederBe.m_6596_();
					return candidateType;
				}
			}
		}
		return "";
	}

	/**
	 * Builds a distance map from the feeder over drums whose type is empty or matches. It then
	 * walks the map from the farthest drums inward, moving as much ammo as fits from each drum
	 * into one neighbour exactly one step closer. Because outer drums go first, ammo can cascade
	 * several hops in one call. For example, in a chain feeder–A–B–C where only C holds 50 and
	 * every drum has room, C gives 50 to B, B gives 50 to A, and A gives 50 to the feeder.
	 */
	private static void pipelineTowardFeeder(LevelAccessor world, BlockPos feeder, String ammoType, int cap) {
		Map<BlockPos, Integer> dist = new HashMap<>();
		ArrayDeque<BlockPos> q = new ArrayDeque<>();
		dist.put(feeder, 0);
		q.add(feeder);
		while (!q.isEmpty() && dist.size() < MAX_DRUMS) {
			BlockPos p = q.removeFirst();
			int d = dist.get(p);
			for (Direction dir : Direction.values()) {
				BlockPos np = p.m_121945_(dir);
				if (dist.containsKey(np))
					continue;
				if (!isAutocannonDrum(world.m_8055_(np)))
					continue;
				var be = world.m_7702_(np);
				if (be == null)
					continue;
				String t = be.getPersistentData().m_128461_(TAG_AMMO_TYPE);
				if (t.isEmpty() || ammoType.equals(t)) {
					dist.put(np, d + 1);
					q.addLast(np);
				}
			}
		}
		// With only the feeder and at most one other drum there is no hop to make, and the top-off
		// pass already covers a single direct neighbour.
		if (dist.size() <= 2)
			return;

		// Farthest drums first, each pushing ammo one hop closer to the feeder.
		List<BlockPos> nodes = new ArrayList<>(dist.keySet());
		nodes.sort(Comparator.comparingInt(dist::get).reversed());
		for (BlockPos fromPos : nodes) {
			int d = dist.get(fromPos);
			if (d <= 0)
				continue;
			var fromBe = world.m_7702_(fromPos);
			if (fromBe == null)
				continue;
			String fromType = fromBe.getPersistentData().m_128461_(TAG_AMMO_TYPE);
			if (!fromType.isEmpty() && !ammoType.equals(fromType))
				continue;
			int fromAmmo = (int) Math.floor(fromBe.getPersistentData().m_128459_(TAG_AMMO));
			if (fromAmmo <= 0)
				continue;
			BlockPos toPos = null;
			// Takes the first neighbour in Direction.values() order that lies at distance d-1.
			for (Direction dir : Direction.values()) {
				BlockPos np = fromPos.m_121945_(dir);
				Integer nd = dist.get(np);
				if (nd != null && nd == d - 1) {
					toPos = np;
					break;
				}
			}
			if (toPos == null)
				continue;
			var toBe = world.m_7702_(toPos);
			if (toBe == null)
				continue;
			String toType = toBe.getPersistentData().m_128461_(TAG_AMMO_TYPE);
			if (!toType.isEmpty() && !ammoType.equals(toType))
				continue;
			int toAmmo = (int) Math.floor(toBe.getPersistentData().m_128459_(TAG_AMMO));
			int space = capacityForDrum(world, toPos, ammoType, cap) - toAmmo;
			if (space <= 0)
				continue;
			int move = Math.min(space, fromAmmo);
			if (move <= 0)
				continue;
			// An untyped receiver takes on the pool's type, so later passes treat it as part of
			// the same pool.
			if (toType == null || toType.isEmpty())
				toBe.getPersistentData().m_128359_(TAG_AMMO_TYPE, ammoType);
			fromBe.getPersistentData().m_128347_(TAG_AMMO, fromAmmo - move);
			fromBe.m_6596_();
			toBe.getPersistentData().m_128347_(TAG_AMMO, toAmmo + move);
			toBe.m_6596_();
		}
	}

	/**
	 * Clamps first so need can't go negative, then drains same-type drums nearest-first until the
	 * feeder is full or the search ends. Example: with capacity 75 and 70 stored, need is 5; a
	 * neighbour holding 3 gives all 3, and the next donor gives 2.
	 */
	private static void clampAndTopOffFeeder(LevelAccessor world, BlockPos feederPos, String ammoType, int cap) {
		var feederBe = world.m_7702_(feederPos);
		if (feederBe == null)
			return;
		int feederAmmo = (int) Math.floor(feederBe.getPersistentData().m_128459_(TAG_AMMO));
		int feederCapacity = capacityForDrum(world, feederPos, ammoType, cap);
		if (feederAmmo > feederCapacity) {
			feederBe.getPersistentData().m_128347_(TAG_AMMO, feederCapacity);
			feederBe.m_6596_();
			feederAmmo = feederCapacity;
		}
		int need = feederCapacity - feederAmmo;
		if (need <= 0)
			return;

		Set<BlockPos> visited = new HashSet<>();
		ArrayDeque<BlockPos> q = new ArrayDeque<>();
		visited.add(feederPos);
		q.add(feederPos);
		while (!q.isEmpty() && need > 0 && visited.size() < MAX_DRUMS) {
			BlockPos p = q.removeFirst();
			for (Direction dir : Direction.values()) {
				BlockPos np = p.m_121945_(dir);
				if (!visited.add(np))
					continue;
				if (!isAutocannonDrum(world.m_8055_(np)))
					continue;
				var be = world.m_7702_(np);
				if (be == null)
					continue;
				String t = be.getPersistentData().m_128461_(TAG_AMMO_TYPE);
				// Drums of another type are neither drained nor walked through, so they split the
				// pool.
				if (!t.isEmpty() && !ammoType.equals(t))
					continue;
				q.addLast(np);
				if (np.equals(feederPos))
					continue;
				int donorAmmo = (int) Math.floor(be.getPersistentData().m_128459_(TAG_AMMO));
				if (donorAmmo <= 0)
					continue;
				int take = Math.min(donorAmmo, need);
				if (take <= 0)
					continue;
				be.getPersistentData().m_128347_(TAG_AMMO, donorAmmo - take);
				be.m_6596_();
				feederAmmo += take;
				need -= take;
				if (need <= 0)
					break;
			}
		}
		// The feeder total is written once, and only if it differs from the floored stored value.
		if (feederAmmo != (int) Math.floor(feederBe.getPersistentData().m_128459_(TAG_AMMO))) {
			feederBe.getPersistentData().m_128347_(TAG_AMMO, feederAmmo);
			feederBe.m_6596_();
		}
	}
}

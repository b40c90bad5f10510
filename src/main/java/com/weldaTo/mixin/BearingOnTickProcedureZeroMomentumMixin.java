/*
 * Stops a turret ship's whole rotation, not just the part about one axis, on each tick of the
 * bearing procedure with no Pitch or Yaw key held. After the original execute, it locates the ship
 * managing the stored control position. It then adds a torque equal to minus the angular velocity
 * times STOP_GAIN, in ForceMode.GLOBAL. It uses the same hook point and idle test as the
 * axis-brake mixin, so when both pass their checks the ship receives both torques in the same
 * tick.
 */
package com.weldaTo.mixin;

import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.mcreator.valkyrienwarium.ships.ForceMode;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Applies a torque opposing the turret ship's whole angular velocity while no
 * pitch/yaw input is held.
 */
@Mixin(targets = "net.mcreator.valkyrienwarium.procedures.BearingOnTickProcedure", remap = false)
public class BearingOnTickProcedureZeroMomentumMixin {
	/**
	 * For omega (0.02, 0, -0.01) the torque is (-5.0e4, 0, 2.5e4).
	 */
	private static final double STOP_GAIN = 2.5e6;
	private static final double MIN_OMEGA = 1.0e-4;

	@Inject(method = "execute", at = @At("TAIL"))
	private static void wariumtactics$zeroMomentum(
			LevelAccessor world,
			double x,
			double y,
			double z,
			CallbackInfo ci
	) {
		if (!ModList.get().isLoaded("valkyrienskies"))
			return;
		if (!ModList.get().isLoaded("valkyrien_warium"))
			return;
		if (!(world instanceof ServerLevel level))
			return;

		BlockPos bearingPos = BlockPos.m_274561_(x, y, z);
		BlockEntity be = level.m_7702_(bearingPos);
		if (be == null)
			return;

		String key = be.getPersistentData().m_128461_("Key");
		boolean hasInput = "Pitch+".equals(key) || "Pitch-".equals(key)
				|| "Yaw+".equals(key) || "Yaw-".equals(key);
		if (hasInput)
			return;

		double cx = be.getPersistentData().m_128459_("ControlX");
		double cy = be.getPersistentData().m_128459_("ControlY");
		double cz = be.getPersistentData().m_128459_("ControlZ");
		// All-zero control coordinates are read as no linked controller, and nothing is applied.
		if (cx == 0.0 && cy == 0.0 && cz == 0.0)
			return;

		BlockPos controlPos = BlockPos.m_274561_(cx, cy, cz);
		LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, controlPos);
		if (ship == null)
			return;

		Vector3dc omegaRaw = ship.getOmega();
		if (omegaRaw == null)
			return;

		Vec3 omega = new Vec3(omegaRaw.x(), omegaRaw.y(), omegaRaw.z());
		// This compares the squared length, so the effective cut-off is an angular speed of 1e-4.
		if (omega.m_82556_() < 1e-8)
			return;

		Vector3d torque = new Vector3d(
				-omega.f_82479_ * STOP_GAIN,
				-omega.f_82480_ * STOP_GAIN,
				-omega.f_82481_ * STOP_GAIN
		);

		ForceInducedShips fis = ForceInducedShips.getOrCreate(ship);
		// A null from getOrCreate skips the torque for this tick.
		if (fis != null)
			fis.addRotation(torque, ForceMode.GLOBAL);
	}
}

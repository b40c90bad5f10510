/*
 * Damps a turret ship's spin about its bearing axis on each tick of the bearing procedure in which
 * no Pitch or Yaw key is held. After the original execute finishes, it finds the ship managing the
 * stored control position. It projects that ship's angular velocity onto the axis from
 * computeAxisWorld and adds an opposing rotation scaled by BRAKE_GAIN through ForceInducedShips.
 * The hook has no effect when any piece is missing: either mod not loaded, a non-server world, no
 * block entity, zero control coordinates, no ship or axis, or a spin below MIN_OMEGA.
 */
package com.weldaTo.mixin;

import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.mcreator.valkyrienwarium.ships.ForceMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Brakes the turret ship's rotation about the bearing axis while no pitch/yaw
 * input is held.
 */
@Mixin(targets = "net.mcreator.valkyrienwarium.procedures.BearingOnTickProcedure", remap = false)
public class BearingOnTickProcedureHoldMixin {
	/**
	 * Sets the torque per unit of angular velocity along the axis. An axial spin of 0.01 gives a
	 * brake magnitude of 2.0e4.
	 */
	private static final double BRAKE_GAIN = 2.0e6;
	/**
	 * Axial spins smaller than this in magnitude are left alone, so a nearly still turret gets no
	 * force.
	 */
	private static final double MIN_OMEGA = 1.0e-4;
	/**
	 * The pitch bearing; the rotator and its shaft turn the turret in yaw.
	 */
	private static final ResourceLocation VERTICAL_ROTATOR = new ResourceLocation("valkyrien_warium", "vertical_rotator");

	@Inject(method = "execute", at = @At("TAIL"))
	private static void wariumtactics$applyIdleBrake(
			LevelAccessor world,
			double x,
			double y,
			double z,
			CallbackInfo ci
	) {
		// Both mods must be present because the ship lookup and force classes used below come from
		// them.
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

		// Any Key value other than the four listed inputs counts as idle and lets the brake run.
		String key = be.getPersistentData().m_128461_("Key");
		boolean hasInput = "Pitch+".equals(key) || "Pitch-".equals(key)
				|| "Yaw+".equals(key) || "Yaw-".equals(key);
		if (hasInput)
			return;

		double cx = be.getPersistentData().m_128459_("ControlX");
		double cy = be.getPersistentData().m_128459_("ControlY");
		double cz = be.getPersistentData().m_128459_("ControlZ");
		// All three control coordinates at zero are treated as having no linked controller.
		if (cx == 0.0 && cy == 0.0 && cz == 0.0)
			return;

		BlockPos controlPos = BlockPos.m_274561_(cx, cy, cz);
		// The ship is looked up from the control position, not the bearing, so the brake acts on
		// whichever ship holds the controller.
		LoadedServerShip turretShip = VSGameUtilsKt.getLoadedShipManagingPos(level, controlPos);
		if (turretShip == null)
			return;

		Vec3 axisWorld = computeAxisWorld(level, bearingPos);
		if (axisWorld == null)
			return;

		Vector3dc omega = turretShip.getOmega();
		if (omega == null)
			return;

		Vec3 omegaMc = new Vec3(omega.x(), omega.y(), omega.z());
		// This is the signed spin about the axis. For example, omega (0, 0.3, 0) with axis (0, 1,
		// 0) gives 0.3.
		double omegaAxis = omegaMc.m_82526_(axisWorld);
		if (Math.abs(omegaAxis) < MIN_OMEGA)
			return;

		// Torque opposing the angular velocity component along the bearing axis
		Vec3 brake = axisWorld.m_82490_(-omegaAxis * BRAKE_GAIN);
		// Continuing the example, brake is (0, -6.0e5, 0) before it is copied into the JOML
		// vector.
		Vector3d jBrake = new Vector3d(brake.f_82479_, brake.f_82480_, brake.f_82481_);

		ForceInducedShips fis = ForceInducedShips.getOrCreate(turretShip);
		if (fis != null)
			fis.addRotation(jBrake, ForceMode.POSITION);
	}

	/**
	 * Returns a unit axis: world Y unless the bearing is the vertical rotator, otherwise X or Z
	 * perpendicular to the block's facing. An idle bearing holds no pitch key, so its block tells
	 * the pitch bearing apart.
	 */
	private static Vec3 computeAxisWorld(ServerLevel level, BlockPos bearingPos) {
		BlockState state = level.m_8055_(bearingPos);
		if (!VERTICAL_ROTATOR.equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_())))
			return new Vec3(0.0, 1.0, 0.0);

		Direction facing = null;
		// The horizontal facing property is checked before the full facing property. A block with
		// neither falls back to the X axis.
		if (state.m_61138_(BlockStateProperties.f_61374_))
			facing = state.m_61143_(BlockStateProperties.f_61374_);
		else if (state.m_61138_(BlockStateProperties.f_61372_))
			facing = state.m_61143_(BlockStateProperties.f_61372_);
		if (facing == null)
			return new Vec3(1.0, 0.0, 0.0);

		// For example, a vertical rotator facing EAST brakes about Z, while one facing NORTH, UP
		// or DOWN brakes about X.
		return switch (facing) {
			case NORTH, SOUTH -> new Vec3(1.0, 0.0, 0.0);
			case EAST, WEST -> new Vec3(0.0, 0.0, 1.0);
			case UP, DOWN -> new Vec3(1.0, 0.0, 0.0);
		};
	}
}

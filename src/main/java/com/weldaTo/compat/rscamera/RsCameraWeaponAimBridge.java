/*
 * Turns where a player looks through a linked remote camera into aim data for the weapon blocks
 * linked to that camera. At the end of each server tick, onServerTick visits every active camera
 * view and calls applyCameraPoseAim when a full camera pose is stored for the viewer, otherwise
 * applyAim; both build a world-space look vector and hand it to applyLookWorld. applyLookWorld
 * re-expresses that vector in each linked weapon's own yaw/pitch frame and writes the result into
 * the weapon block entity's persistent data, which resolveCameraProjectileDirection later reads
 * back when a shot is aimed. For cameras with a laser designator, ordinance cores get a laser ray
 * written onto the launcher and onto nearby rockets, while strike-spear projectiles are given a
 * top-attack target as they join the level. When Valkyrien Skies is loaded, positions and
 * directions go through its transforms so blocks on ships use their ship's frame.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.ValkyrienSkiesHelper;
import com.weldaTo.compat.laserdesignator.LaserDesignation;
import com.weldaTo.compat.laserdesignator.LaserDesignationServerEvents;
import com.weldaTo.compat.laserdesignator.LaserDesignationWeaponSupport;
import com.weldaTo.compat.weapon.WeaponHudService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.crustychunks.entity.StrikeSpearProjectileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Bridge between Remote Stuff camera aim state and Warium weapons.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics")
public class RsCameraWeaponAimBridge {
	// Hardpoint limits in horizontal-relative yaw/pitch space.
	public static final float CAMERA_WEAPON_YAW_LIMIT = 60.0F;
	/**
	 * The pitch band is symmetric; computeRelativePitch and computeLocalProjectileDirection both
	 * bound pitch to it, which keeps the stored pitch slope below tan(44.5°) ≈ 0.98.
	 */
	public static final float CAMERA_WEAPON_PITCH_UP_LIMIT = 44.5F;
	public static final float CAMERA_WEAPON_PITCH_DOWN_LIMIT = -44.5F;

	private static final double DEG2RAD = Math.PI / 180.0;
	/**
	 * Compared against the value normalizeOr takes the square root of, so vectors shorter than
	 * about sqrt(1e-7) ≈ 3.2e-4 are treated as having no direction.
	 */
	private static final double EPS = 1.0e-7;
	/**
	 * Length in blocks of the laser ray, measured from the camera's view origin along the look
	 * direction.
	 */
	private static final double STRIKE_SPEAR_LASER_RANGE = 600.0;
	/**
	 * Launcher block ids come in pairs, one per namespace, so both registrations of the same
	 * weapon are matched by isStrikeSpearLauncher.
	 */
	private static final ResourceLocation STRIKE_SPEAR_HARDPOINT_ID = new ResourceLocation("crusty_chunks", "strike_spear_missile_hardpoint");
	private static final ResourceLocation VS_WARIUM_STRIKE_SPEAR_HARDPOINT_ID = new ResourceLocation("valkyrien_warium", "strike_spear_missile_hardpoint");
	private static final ResourceLocation SPEAR_POD_ID = new ResourceLocation("crusty_chunks", "large_rocket_pod");
	private static final ResourceLocation VS_WARIUM_SPEAR_POD_ID = new ResourceLocation("valkyrien_warium", "large_rocket_pod");
	/**
	 * Ordinance core ids select the laser-ray path in
	 * writeLaserGuidanceToLauncherAndNearbyProjectiles rather than the strike-spear path.
	 */
	private static final ResourceLocation ORDINANCE_CORE_ID = new ResourceLocation("crusty_chunks", "ordinance_core");

	private static final ResourceLocation VS_WARIUM_ORDINANCE_CORE_ID = new ResourceLocation("valkyrien_warium", "ordinance_core");
	/**
	 * Projectile entity type ids are matched against the registry key of nearby entities to decide
	 * which of them receive laser guidance tags.
	 */
	private static final ResourceLocation STRIKE_SPEAR_PROJECTILE_ID = new ResourceLocation("crusty_chunks", "strike_spear_projectile");
	private static final ResourceLocation STRIKE_SPEAR_MISSILE_PROJECTILE_ID = new ResourceLocation("crusty_chunks", "strike_spear_missile_projectile");
	private static final ResourceLocation WARIUM_STRIKE_SPEAR_PROJECTILE_ID = new ResourceLocation("warium", "strike_spear_projectile");
	private static final ResourceLocation WARIUM_STRIKE_SPEAR_MISSILE_PROJECTILE_ID = new ResourceLocation("warium", "strike_spear_missile_projectile");
	private static final ResourceLocation CRUSTY_ROCKET_PROJECTILE_ID = new ResourceLocation("crusty_chunks", "rocket");
	private static final ResourceLocation WARIUM_ROCKET_PROJECTILE_ID = new ResourceLocation("warium", "rocket");
	/**
	 * Set on a launcher whenever a camera laser ray is written to it;
	 * clearLegacyStrikeSpearLaserRay only strips ray keys when this flag is present.
	 */
	private static final String NBT_CAMERA_LASER_RAY = "WT_CameraLaserRay";
	private static final String NBT_GUIDED = "WT_Guided";
	private static final String NBT_CONTROLLER = "WT_Controller";
	/**
	 * Components of the launch direction in the weapon block's own horizontal frame, written by
	 * applyLookWorld and read by resolveCameraProjectileDirection.
	 */
	private static final String NBT_CAMERA_AIM_X = "WT_CameraAimX";
	private static final String NBT_CAMERA_AIM_Y = "WT_CameraAimY";
	private static final String NBT_CAMERA_AIM_Z = "WT_CameraAimZ";

	/**
	 * Orthonormal frame of a block: right is forward × up, and up is then rebuilt as right ×
	 * forward so all three are perpendicular.
	 */
	private record Basis(Vec3 forward, Vec3 right, Vec3 up) {}

	/**
	 * Pairs the player viewing the camera with the designation chosen for them, so launch code can
	 * both credit the controller and read the target.
	 */
	private record CameraPaint(ServerPlayer controller, LaserDesignation designation) {}

	/**
	 * Holds only static members and event handlers, so it is never instantiated.
	 */
	private RsCameraWeaponAimBridge() {}

	/**
	 * Whether the weapon is linked to a camera with the remote weapons computer upgrade that
	 * someone is currently viewing through.
	 */
	public static boolean isWeaponCameraLocked(ServerLevel level, BlockPos weaponPos) {
		if (level == null || weaponPos == null) return false;
		try {
			// The link data maps each weapon position to at most one camera position, which is
			// what getCameraForWeapon returns.
			RsCameraAimLinkSavedData links = RsCameraAimLinkSavedData.get(level);
			BlockPos cam = links.getCameraForWeapon(weaponPos);
			if (cam == null) return false;

			RsCameraBlockEntity rbe = getCameraBlockEntity(level, cam);
			if (rbe == null || !rbe.hasRemoteWeaponsComputerUpgrade()) return false;

			// Locked as soon as any viewer is in this level and at this exact camera position; the
			// viewer's identity does not matter here.
			for (Map.Entry<UUID, RsCameraViewState.Entry> viewEntry : RsCameraViewState.getViewingEntries()) {
				RsCameraViewState.Entry view = viewEntry.getValue();
				if (view == null) continue;
				if (!view.cameraDim().equals(level.m_46472_())) continue;
				if (!view.cameraPos().equals(cam)) continue;
				return true;
			}
			return false;
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static RsCameraBlockEntity getCameraBlockEntity(ServerLevel level, BlockPos cameraPos) {
		if (level == null || cameraPos == null) return null;
		// Null both when no block entity exists and when it is some other kind of block entity.
		return level.m_7702_(cameraPos) instanceof RsCameraBlockEntity rbe ? rbe : null;
	}

	/** Aims linked weapons straight along the camera's facing. */
	public static void applyNeutral(ServerLevel level, BlockPos cameraPos) {
		// With zero offsets computeLookWorld reduces to the camera basis forward vector.
		applyAim(level, cameraPos, 0.0F, 0.0F);
	}

	/**
	 * Converts a camera yaw/pitch offset into per-weapon relative offsets, computed from each
	 * weapon's own facing.
	 */
	public static void applyAim(ServerLevel level, BlockPos cameraPos, float yawOffsetDeg, float pitchOffsetDeg) {
		if (level == null || cameraPos == null) return;
		RsCameraBlockEntity cameraBe = getCameraBlockEntity(level, cameraPos);
		if (cameraBe == null || !cameraBe.hasRemoteWeaponsComputerUpgrade()) return;

		// The offsets are relative to the camera block's facing, so the basis is built from that
		// facing and, on a ship, from the ship's rotation.
		Direction cameraFacing = extractCameraFacing(level.m_8055_(cameraPos));
		Basis cameraBasis = makeBasis(level, cameraPos, cameraFacing);
		Vec3 lookWorld = computeLookWorld(cameraBasis, yawOffsetDeg, pitchOffsetDeg);
		applyLookWorld(level, cameraPos, cameraBe, lookWorld);
	}

	/**
	 * Aims linked weapons from the camera's own yaw/pitch, transformed from the camera block's
	 * frame into world space.
	 */
	public static void applyCameraPoseAim(ServerLevel level, BlockPos cameraPos, float cameraYawDeg, float cameraPitchDeg) {
		if (level == null || cameraPos == null) return;
		// Non-finite angles would produce a NaN look vector, so they are dropped before anything
		// is written.
		if (!Float.isFinite(cameraYawDeg) || !Float.isFinite(cameraPitchDeg)) return;
		RsCameraBlockEntity cameraBe = getCameraBlockEntity(level, cameraPos);
		if (cameraBe == null || !cameraBe.hasRemoteWeaponsComputerUpgrade()) return;

		// Pitch is bounded to ±90 before the local look vector is built from the camera's own
		// angles.
		Vec3 localLook = Vec3.m_82498_(
				Mth.m_14036_(cameraPitchDeg, -90.0F, 90.0F),
				Mth.m_14177_(cameraYawDeg));
		// If the ship transform is unavailable or yields a near-zero vector, the block-local look
		// is used as the world look.
		Vec3 lookWorld = normalizeOr(toWorldDirectionExact(level, cameraPos, localLook), localLook);
		applyLookWorld(level, cameraPos, cameraBe, lookWorld);
	}

	private static void applyLookWorld(ServerLevel level, BlockPos cameraPos, RsCameraBlockEntity cameraBe, Vec3 lookWorld) {
		// A near-zero look gives no usable yaw or pitch, so nothing is written to any weapon.
		if (lookWorld == null || lookWorld.m_82556_() <= EPS) return;
		RsCameraAimLinkSavedData links = RsCameraAimLinkSavedData.get(level);
		// The designation is looked up once per call and shared by every linked weapon rather than
		// searched again for each one.
		CameraPaint cameraPaint = cameraBe.hasLaserDesignatorUpgrade() ? findActiveCameraPaint(level, cameraPos, cameraBe) : null;
		// enter returns the previous guard state and the finally block restores it, so the guard
		// is released even when writing to a weapon throws.
		boolean prev = RsCameraWeaponAimWriteGuard.enter();
		try {
			for (BlockPos weaponPos : links.getWeaponsForCamera(cameraPos)) {
				if (weaponPos == null) continue;
				BlockState state = level.m_8055_(weaponPos);
				ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
				// A linked position whose block no longer has a HUD abbreviation is removed from
				// the link data and skipped.
				if (id == null || !WeaponHudService.hasAbbrev(id)) {
					links.unlinkWeapon(weaponPos);
					continue;
				}

				BlockEntity be = level.m_7702_(weaponPos);
				// A recognized weapon block without a block entity is skipped but stays linked.
				if (be == null) continue;

				Direction facing = extractFacing(state);
				// Angles are horizontal-relative, so a weapon facing up or down is treated as
				// facing north.
				if (facing.m_122434_() == Direction.Axis.Y) facing = Direction.NORTH;
				Basis weaponBasis = makeBasis(level, weaponPos, facing);
				// Example: a look equal to the weapon's forward gives 0 and 0; a level look 30° to
				// the weapon's right gives relYaw 30 and relPitch 0.
				float relYaw = computeRelativeYaw(lookWorld, weaponBasis);
				float relPitch = computeRelativePitch(lookWorld, weaponBasis);

				// Angles are stored as slopes per unit of forward travel: 30° gives about 0.577,
				// and the 60° yaw limit gives about 1.73.
				double yawTan = Math.tan(relYaw * DEG2RAD);
				double pitchTan = Math.tan(relPitch * DEG2RAD);
				// fallbackRight is the unrotated block-local right, so X and Z stay in the
				// weapon's block frame; for a north-facing weapon a yaw slope of 1 writes X = 1
				// and Z = 0.
				Vec3 localYawOffset = fallbackRight(facing).m_82490_(yawTan);
				// The same bounded angles are rebuilt into a unit direction in the block-local
				// frame for projectile spawning.
				Vec3 cameraProjectileDirection = computeLocalProjectileDirection(facing, relYaw, relPitch);

				CompoundTag tag = be.getPersistentData();
				tag.m_128347_("Pitch", pitchTan);
				tag.m_128347_("X", localYawOffset.f_82479_);
				tag.m_128347_("Z", localYawOffset.f_82481_);
				tag.m_128347_(NBT_CAMERA_AIM_X, cameraProjectileDirection.f_82479_);
				tag.m_128347_(NBT_CAMERA_AIM_Y, cameraProjectileDirection.f_82480_);
				tag.m_128347_(NBT_CAMERA_AIM_Z, cameraProjectileDirection.f_82481_);

				// Only cameras with the designator upgrade paint, and only launcher and ordinance
				// core ids take laser guidance.
				if (cameraBe.hasLaserDesignatorUpgrade() && isLaserGuidedWeapon(id)) {
					writeLaserGuidanceToLauncherAndNearbyProjectiles(level, cameraPos, weaponPos, facing, lookWorld, id, cameraPaint);
				}

				// The block entity is marked changed and a block update with flag 3 is sent; a
				// failing update is ignored so the remaining weapons are still processed.
				be.m_6596_();
				try {
					level.m_7260_(weaponPos, state, state, 3);
				} catch (Throwable ignored) {
				}
			}
		} finally {
			RsCameraWeaponAimWriteGuard.exit(prev);
		}
	}

	/**
	 * Unlike applyAim this skips the upgrade check and writes nothing; null inputs return +Z.
	 */
	public static Vec3 computeLookWorldFromCamera(ServerLevel level, BlockPos cameraPos, float yawOffsetDeg, float pitchOffsetDeg) {
		if (level == null || cameraPos == null) return new Vec3(0.0, 0.0, 1.0);
		Direction cameraFacing = extractCameraFacing(level.m_8055_(cameraPos));
		Basis cameraBasis = makeBasis(level, cameraPos, cameraFacing);
		return computeLookWorld(cameraBasis, yawOffsetDeg, pitchOffsetDeg);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent e) {
		// Handling only the END phase runs the aim update once per tick instead of twice.
		if (e.phase != TickEvent.Phase.END) return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;

		// Each viewer writes its own aim; if two players view the same camera, the one visited
		// last sets the stored values for that tick.
		for (Map.Entry<UUID, RsCameraViewState.Entry> viewEntry : RsCameraViewState.getViewingEntries()) {
			UUID playerId = viewEntry.getKey();
			RsCameraViewState.Entry entry = viewEntry.getValue();
			if (entry == null) continue;
			ServerLevel level = server.m_129880_(entry.cameraDim());
			if (level == null) continue;
			// A stored full camera pose takes precedence over the plain yaw/pitch offsets.
			if (RsCameraAimState.hasCameraPose(playerId)) {
				applyCameraPoseAim(level, entry.cameraPos(), RsCameraAimState.getCameraYaw(playerId), RsCameraAimState.getCameraPitch(playerId));
			} else {
				applyAim(level, entry.cameraPos(), RsCameraAimState.getYaw(playerId), RsCameraAimState.getPitch(playerId));
			}
		}
	}

	/**
	 * Returns the position unchanged when Valkyrien Skies is absent or its conversion throws.
	 */
	private static Vec3 toWorld(ServerLevel level, Vec3 pos) {
		if (level == null || pos == null) return pos;
		try {
			if (!ModList.get().isLoaded("valkyrienskies")) return pos;
			return ValkyrienSkiesHelper.toWorldCoordinates(level, pos);
		} catch (Throwable ignored) {
			return pos;
		}
	}

	/**
	 * The anchor block chooses which ship's transform is applied; as above, the input is returned
	 * on absence or failure.
	 */
	private static Vec3 toWorld(ServerLevel level, BlockPos anchorPos, Vec3 pos) {
		if (level == null || anchorPos == null || pos == null) return pos;
		try {
			if (!ModList.get().isLoaded("valkyrienskies")) return pos;
			return ValkyrienSkiesHelper.toWorldCoordinates(level, anchorPos, pos);
		} catch (Throwable ignored) {
			return pos;
		}
	}

	private static Vec3 toWorldDirection(ServerLevel level, BlockPos anchorPos, Vec3 localDirection) {
		if (level == null || anchorPos == null || localDirection == null) return localDirection;
		try {
			if (!ModList.get().isLoaded("valkyrienskies")) return localDirection;
			Vec3 transformed = ValkyrienSkiesHelper.toWorldDirection(level, anchorPos, localDirection);
			if (transformed == null || transformed.m_82556_() <= EPS) return localDirection;
			return transformed;
		} catch (Throwable ignored) {
			return localDirection;
		}
	}

	/**
	 * Used for basis vectors and camera poses; a null or near-zero result falls back to the local
	 * direction, so callers never see a zero vector from the transform.
	 */
	private static Vec3 toWorldDirectionExact(ServerLevel level, BlockPos anchorPos, Vec3 localDirection) {
		if (level == null || anchorPos == null || localDirection == null) return localDirection;
		try {
			if (!ModList.get().isLoaded("valkyrienskies")) return localDirection;
			Vec3 transformed = ValkyrienSkiesHelper.toWorldDirectionExact(level, anchorPos, localDirection);
			if (transformed == null || transformed.m_82556_() <= EPS) return localDirection;
			return transformed;
		} catch (Throwable ignored) {
			return localDirection;
		}
	}

	/**
	 * Example: (3,0,4) has squared length 25 and becomes (0.6,0,0.8); a null or tiny vector
	 * returns the fallback as given, without normalizing it.
	 */
	private static Vec3 normalizeOr(Vec3 v, Vec3 fallback) {
		if (v == null) return fallback;
		double len2 = v.m_82556_();
		if (len2 <= EPS) return fallback;
		return v.m_82490_(1.0 / Math.sqrt(len2));
	}

	/**
	 * For an unrotated north-facing block, forward (0,0,-1) × up (0,1,0) gives right (1,0,0),
	 * matching fallbackRight; a vertical facing makes forward parallel to up, the cross product
	 * collapses, and fallbackRight supplies the right vector.
	 */
	private static Basis makeBasis(ServerLevel level, BlockPos pos, Direction facing) {
		if (facing == null) facing = Direction.NORTH;
		Vec3 localForward = new Vec3(facing.m_122429_(), facing.m_122430_(), facing.m_122431_());
		Vec3 forward = normalizeOr(toWorldDirectionExact(level, pos, localForward), localForward);
		// Use the block's own local up transformed to world space rather than a fixed world up.
		Vec3 up = normalizeOr(toWorldDirectionExact(level, pos, new Vec3(0.0, 1.0, 0.0)), new Vec3(0.0, 1.0, 0.0));
		Vec3 right = normalizeOr(forward.m_82537_(up), fallbackRight(facing));
		Vec3 correctedUp = normalizeOr(right.m_82537_(forward), up);
		return new Basis(forward, right, correctedUp);
	}

	/**
	 * Each case equals forward × (0,1,0) for that facing, e.g. EAST (1,0,0) gives (0,0,1);
	 * vertical facings default to +X.
	 */
	private static Vec3 fallbackRight(Direction facing) {
		return switch (facing) {
			case NORTH -> new Vec3(1.0, 0.0, 0.0);
			case SOUTH -> new Vec3(-1.0, 0.0, 0.0);
			case EAST -> new Vec3(0.0, 0.0, 1.0);
			case WEST -> new Vec3(0.0, 0.0, -1.0);
			default -> new Vec3(1.0, 0.0, 0.0);
		};
	}

	/**
	 * Returns the stored camera aim direction for a camera-locked weapon at the given position,
	 * or the original direction if none applies.
	 */
	public static Vec3 resolveCameraProjectileDirection(LevelAccessor level, double x, double y, double z, double originalX, double originalY, double originalZ) {
		// Applies only on a server level, for a camera-locked weapon whose three stored aim
		// components exist and are finite; otherwise the caller's direction is returned unchanged.
		Vec3 original = new Vec3(originalX, originalY, originalZ);
		if (!(level instanceof ServerLevel serverLevel)) return original;
		// The coordinates are converted to the weapon's block position, so a point anywhere inside
		// the block finds the same stored aim.
		BlockPos weaponPos = BlockPos.m_274561_(x, y, z);
		if (!isWeaponCameraLocked(serverLevel, weaponPos)) return original;
		BlockEntity weapon = serverLevel.m_7702_(weaponPos);
		if (weapon == null) return original;
		CompoundTag tag = weapon.getPersistentData();
		if (!tag.m_128441_(NBT_CAMERA_AIM_X) || !tag.m_128441_(NBT_CAMERA_AIM_Y) || !tag.m_128441_(NBT_CAMERA_AIM_Z)) return original;

		double aimX = tag.m_128459_(NBT_CAMERA_AIM_X);
		double aimY = tag.m_128459_(NBT_CAMERA_AIM_Y);
		double aimZ = tag.m_128459_(NBT_CAMERA_AIM_Z);
		if (!Double.isFinite(aimX) || !Double.isFinite(aimY) || !Double.isFinite(aimZ)) return original;

		Vec3 cameraAim = new Vec3(aimX, aimY, aimZ);
		return normalizeOr(cameraAim, original);
	}

	/**
	 * Example: facing north with yaw 30 and pitch 0 gives forward·0.866 + right·0.5 = (0.5, 0,
	 * -0.866); pitch is added along local Y after the horizontal part is scaled by cos(pitch).
	 */
	private static Vec3 computeLocalProjectileDirection(Direction facing, float yawDeg, float pitchDeg) {
		Direction horizontalFacing = facing == null || facing.m_122434_() == Direction.Axis.Y ? Direction.NORTH : facing;
		float clampedYaw = Mth.m_14036_(Mth.m_14177_(yawDeg), -CAMERA_WEAPON_YAW_LIMIT, CAMERA_WEAPON_YAW_LIMIT);
		float clampedPitch = Mth.m_14036_(pitchDeg, CAMERA_WEAPON_PITCH_DOWN_LIMIT, CAMERA_WEAPON_PITCH_UP_LIMIT);
		double yawRad = clampedYaw * DEG2RAD;
		double pitchRad = clampedPitch * DEG2RAD;
		double cosPitch = Math.cos(pitchRad);
		Vec3 forward = new Vec3(horizontalFacing.m_122429_(), 0.0, horizontalFacing.m_122431_());
		Vec3 right = fallbackRight(horizontalFacing);
		Vec3 direction = forward.m_82490_(Math.cos(yawRad) * cosPitch)
				.m_82549_(right.m_82490_(Math.sin(yawRad) * cosPitch))
				.m_82520_(0.0, Math.sin(pitchRad), 0.0);
		return normalizeOr(direction, forward);
	}

	/**
	 * Offsets are bounded to ±90, so a yaw of 90 looks along the camera's right and a pitch of 90
	 * along its up.
	 */
	private static Vec3 computeLookWorld(Basis cameraBasis, float yawOffsetDeg, float pitchOffsetDeg) {
		float yawDeg = Mth.m_14036_(yawOffsetDeg, -90.0F, 90.0F);
		float pitchDeg = Mth.m_14036_(pitchOffsetDeg, -90.0F, 90.0F);
		double yawRad = yawDeg * DEG2RAD;
		double pitchRad = pitchDeg * DEG2RAD;
		double cosPitch = Math.cos(pitchRad);
		Vec3 look = cameraBasis.forward().m_82490_(Math.cos(yawRad) * cosPitch)
				.m_82549_(cameraBasis.right().m_82490_(Math.sin(yawRad) * cosPitch))
				.m_82549_(cameraBasis.up().m_82490_(Math.sin(pitchRad)));
		return normalizeOr(look, cameraBasis.forward());
	}

	/**
	 * atan2 of the right and forward components: a look of (0.5,0,-0.866) against a north basis
	 * gives 30°; a look behind the weapon gives up to ±180°, which is then bounded to ±60, so the
	 * weapon holds at its yaw limit.
	 */
	private static float computeRelativeYaw(Vec3 lookWorld, Basis weaponBasis) {
		double forwardDot = lookWorld.m_82526_(weaponBasis.forward());
		double rightDot = lookWorld.m_82526_(weaponBasis.right());
		float deg = (float) Math.toDegrees(Math.atan2(rightDot, forwardDot));
		return Mth.m_14036_(Mth.m_14177_(deg), -CAMERA_WEAPON_YAW_LIMIT, CAMERA_WEAPON_YAW_LIMIT);
	}

	/**
	 * Elevation above the weapon's forward/right plane: up 0.5 with horizontal magnitude 0.866
	 * gives 30°, then bounded to ±44.5.
	 */
	private static float computeRelativePitch(Vec3 lookWorld, Basis weaponBasis) {
		double forwardDot = lookWorld.m_82526_(weaponBasis.forward());
		double rightDot = lookWorld.m_82526_(weaponBasis.right());
		double upDot = lookWorld.m_82526_(weaponBasis.up());
		double horiz = Math.sqrt(forwardDot * forwardDot + rightDot * rightDot);
		float deg = (float) Math.toDegrees(Math.atan2(upDot, horiz));
		return Mth.m_14036_(deg, CAMERA_WEAPON_PITCH_DOWN_LIMIT, CAMERA_WEAPON_PITCH_UP_LIMIT);
	}

	private static boolean isStrikeSpearLauncher(ResourceLocation id) {
		return STRIKE_SPEAR_HARDPOINT_ID.equals(id)
				|| VS_WARIUM_STRIKE_SPEAR_HARDPOINT_ID.equals(id)
				|| SPEAR_POD_ID.equals(id)
				|| VS_WARIUM_SPEAR_POD_ID.equals(id);
	}

	/**
	 * Strike-spear launchers plus both ordinance core ids; applyLookWorld only calls the laser
	 * path for these.
	 */
	private static boolean isLaserGuidedWeapon(ResourceLocation id) {
		return isStrikeSpearLauncher(id) || ORDINANCE_CORE_ID.equals(id) || VS_WARIUM_ORDINANCE_CORE_ID.equals(id);
	}

	/**
	 * Strike-spear launchers return after clearing any old ray; every other guided weapon gets a
	 * 600-block ray from the camera's view origin, written to the launcher and to matching rockets
	 * near its muzzle.
	 */
	private static void writeLaserGuidanceToLauncherAndNearbyProjectiles(ServerLevel level, BlockPos cameraPos, BlockPos weaponPos, Direction facing, Vec3 lookWorld, ResourceLocation weaponId, CameraPaint cameraPaint) {
		if (level == null || cameraPos == null || weaponPos == null || facing == null || lookWorld == null) return;

		if (isStrikeSpearLauncher(weaponId)) {
			// Strike spears are guided at launch; only clear any stale camera laser ray here.
			clearLegacyStrikeSpearLaserRay(level, weaponPos);
			return;
		}

		Vec3 startWorld = resolveCameraViewOrigin(level, cameraPos);
		Vec3 dirWorld = normalizeOr(lookWorld, new Vec3(0.0, 0.0, 1.0));
		// Example: origin (0,64,0) and direction (0,0,1) give an end point of (0,64,600).
		Vec3 endWorld = startWorld.m_82549_(dirWorld.m_82490_(STRIKE_SPEAR_LASER_RANGE));

		try {
			// A failure here skips only the launcher write; the nearby projectiles below are still
			// tagged.
			BlockEntity launcherBe = level.m_7702_(weaponPos);
			if (launcherBe != null) {
				writeLaserGuidanceTag(launcherBe.getPersistentData(), startWorld, endWorld, weaponPos);
				launcherBe.getPersistentData().m_128379_(NBT_CAMERA_LASER_RAY, true);
				launcherBe.m_6596_();
				BlockState launcherState = level.m_8055_(weaponPos);
				level.m_7260_(weaponPos, launcherState, launcherState, 3);
			}
		} catch (Throwable ignored) {
		}

		Vec3 muzzle = resolveLauncherMuzzleWorld(level, weaponPos, facing);
		// Growing the zero-size box by 3.5 on every side gives a 7-block cube centred on the
		// muzzle.
		AABB box = new AABB(muzzle, muzzle).m_82400_(3.5);
		// Only projectiles of the kind this launcher fires are collected, so rockets from other
		// weapons are not retargeted.
		List<Entity> nearby = level.m_6443_(Entity.class, box, candidate -> candidate != null && isLaserGuidedProjectile(candidate, weaponId));
		for (Entity entity : nearby) {
			try {
				writeLaserGuidanceTag(entity.getPersistentData(), startWorld, endWorld, weaponPos);
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Ray ends and launcher position are stored as doubles; the LX, LY and LZ keys are what
	 * initializePaintedStrikeSpearFromLauncher reads to find the launcher again.
	 */
	private static void writeLaserGuidanceTag(CompoundTag tag, Vec3 startWorld, Vec3 endWorld, BlockPos weaponPos) {
		if (tag == null || startWorld == null || endWorld == null || weaponPos == null) return;
		tag.m_128347_("LaserStartX", startWorld.f_82479_);
		tag.m_128347_("LaserStartY", startWorld.f_82480_);
		tag.m_128347_("LaserStartZ", startWorld.f_82481_);
		tag.m_128347_("LaserEndX", endWorld.f_82479_);
		tag.m_128347_("LaserEndY", endWorld.f_82480_);
		tag.m_128347_("LaserEndZ", endWorld.f_82481_);

		// Launcher position.
		tag.m_128347_("LX", weaponPos.m_123341_());
		tag.m_128347_("LY", weaponPos.m_123342_());
		tag.m_128347_("LZ", weaponPos.m_123343_());
	}

	/**
	 * Runs only when the camera-ray flag is set; the ray keys and the flag are removed, while LX,
	 * LY and LZ stay.
	 */
	private static void clearLegacyStrikeSpearLaserRay(ServerLevel level, BlockPos weaponPos) {
		BlockEntity launcher = level.m_7702_(weaponPos);
		if (launcher != null && launcher.getPersistentData().m_128471_(NBT_CAMERA_LASER_RAY)) {
			clearCameraLaserRay(launcher.getPersistentData());
			launcher.m_6596_();
		}
	}

	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		// Only strike-spear projectiles on a server level are considered, and only while
		// StrikeSpearLaunchContext reports a launcher for this level.
		if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof StrikeSpearProjectileEntity projectile)) return;

		BlockPos launcherPos = StrikeSpearLaunchContext.currentLauncher(level);
		if (launcherPos != null) {
			initializePaintedStrikeSpear(level, projectile, launcherPos);
		}
	}

	/**
	 * Falls back to the launcher position stored on the projectile; an already initialized
	 * projectile returns true and one without all three keys returns false.
	 */
	public static boolean initializePaintedStrikeSpearFromLauncher(ServerLevel level, StrikeSpearProjectileEntity projectile) {
		if (level == null || projectile == null || projectile.m_213877_()) return false;
		CompoundTag tag = projectile.getPersistentData();
		if (tag.m_128471_("WT_LaserTopAttack")) return true;
		if (!tag.m_128441_("LX") || !tag.m_128441_("LY") || !tag.m_128441_("LZ")) return false;
		BlockPos launcherPos = BlockPos.m_274561_(tag.m_128459_("LX"), tag.m_128459_("LY"), tag.m_128459_("LZ"));
		return initializePaintedStrikeSpear(level, projectile, launcherPos);
	}

	/**
	 * Requires a camera linked to the launcher with both upgrades and a designation with a target;
	 * the early true return for already-flagged projectiles keeps a second call from notifying or
	 * retagging.
	 */
	public static boolean initializePaintedStrikeSpear(ServerLevel level, StrikeSpearProjectileEntity projectile, BlockPos launcherPos) {
		if (level == null || projectile == null || projectile.m_213877_() || launcherPos == null) return false;
		CompoundTag tag = projectile.getPersistentData();
		if (tag.m_128471_("WT_LaserTopAttack")) return true;
		BlockPos cameraPos;
		try {
			cameraPos = RsCameraAimLinkSavedData.get(level).getCameraForWeapon(launcherPos);
		} catch (Throwable ignored) {
			return false;
		}
		if (cameraPos == null) return false;
		BlockEntity cameraBlockEntity = level.m_7702_(cameraPos);
		if (!(cameraBlockEntity instanceof RsCameraBlockEntity camera)) return false;
		if (!camera.hasRemoteWeaponsComputerUpgrade() || !camera.hasLaserDesignatorUpgrade()) return false;

		CameraPaint cameraPaint = selectCameraPaintForLaunch(level, launcherPos, cameraPos, camera);
		if (cameraPaint == null || cameraPaint.designation() == null || cameraPaint.designation().targetPosition() == null) return false;
		projectile.m_5602_(cameraPaint.controller());
		// The controller is notified before the tags are written, and the return value reads the
		// flag back to report whether tagging took effect.
		LaserDesignationServerEvents.notifySlaveLaunch(cameraPaint.controller(), cameraPaint.designation());
		initializeStrikeSpearTopAttack(projectile, launcherPos, cameraPaint.controller(), cameraPaint.designation(), level.m_46467_());
		return tag.m_128471_("WT_LaserTopAttack");
	}

	/**
	 * The first viewer of this camera with a usable target wins: their selected slot is tried
	 * first, then any live designation from them on the camera's frequency.
	 */
	private static CameraPaint selectCameraPaintForLaunch(ServerLevel level, BlockPos launcherPos, BlockPos cameraPos, RsCameraBlockEntity camera) {
		for (Map.Entry<UUID, RsCameraViewState.Entry> entry : RsCameraViewState.getViewingEntries()) {
			RsCameraViewState.Entry view = entry.getValue();
			if (view == null || !view.cameraDim().equals(level.m_46472_()) || !view.cameraPos().equals(cameraPos)) continue;
			ServerPlayer controller = level.m_7654_().m_6846_().m_11259_(entry.getKey());
			if (controller == null) continue;
			int selectedSlot = LaserDesignationWeaponSupport.readSelectedTargetSlot(controller.m_20202_());
			LaserDesignation designation = LaserDesignationWeaponSupport.selectLaunchTarget(level, launcherPos, selectedSlot, controller);
			if (designation == null) {
				designation = LaserDesignationWeaponSupport.findLiveDesignation(level, Long.MIN_VALUE, controller.m_20148_(), camera.getLaserFrequency());
			}
			if (designation != null && designation.targetPosition() != null) return new CameraPaint(controller, designation);
		}
		return null;
	}

	/**
	 * Writes nothing if the projectile is already flagged; the designator UUID is only stored when
	 * present.
	 */
	private static void initializeStrikeSpearTopAttack(Entity projectile, BlockPos launcherPos, ServerPlayer controller, LaserDesignation designation, long launchTick) {
		if (projectile == null || launcherPos == null || controller == null || designation == null || designation.targetPosition() == null) return;
		CompoundTag tag = projectile.getPersistentData();
		if (tag.m_128471_("WT_LaserTopAttack")) return;
		Vec3 target = designation.targetPosition();
		tag.m_128379_(NBT_GUIDED, true);
		tag.m_128379_("WT_LaserTopAttack", true);
		tag.m_128356_("WT_LaserTargetShipId", designation.targetShipId());
		if (designation.designatorPlayer() != null) tag.m_128362_("WT_LaserDesignator", designation.designatorPlayer());
		tag.m_128405_("WT_LaserFrequencyHz", designation.frequencyHz());
		tag.m_128347_("WT_LaserTargetX", target.f_82479_);
		tag.m_128347_("WT_LaserTargetY", target.f_82480_);
		tag.m_128347_("WT_LaserTargetZ", target.f_82481_);
		tag.m_128356_("WT_LaserLaunchTick", launchTick);
		tag.m_128362_(NBT_CONTROLLER, controller.m_20148_());
		tag.m_128347_("LX", launcherPos.m_123341_());
		tag.m_128347_("LY", launcherPos.m_123342_());
		tag.m_128347_("LZ", launcherPos.m_123343_());
	}

	/**
	 * Same viewer search as selectCameraPaintForLaunch, but it prefers the controller's active
	 * slave designation over a selected slot.
	 */
	private static CameraPaint findActiveCameraPaint(ServerLevel level, BlockPos cameraPos, RsCameraBlockEntity camera) {
		for (Map.Entry<UUID, RsCameraViewState.Entry> entry : RsCameraViewState.getViewingEntries()) {
			RsCameraViewState.Entry view = entry.getValue();
			if (view == null || !view.cameraDim().equals(level.m_46472_()) || !view.cameraPos().equals(cameraPos)) continue;
			ServerPlayer controller = level.m_7654_().m_6846_().m_11259_(entry.getKey());
			if (controller == null) continue;
			LaserDesignation designation = LaserDesignationServerEvents.getActiveSlaveDesignation(controller);
			if (designation == null) designation = LaserDesignationWeaponSupport.findLiveDesignation(level, Long.MIN_VALUE, controller.m_20148_(), camera.getLaserFrequency());
			if (designation != null && designation.targetPosition() != null) return new CameraPaint(controller, designation);
		}
		return null;
	}

	/**
	 * Removes the ray endpoints and the flag but leaves the launcher position keys.
	 */
	private static void clearCameraLaserRay(CompoundTag tag) {
		tag.m_128473_("LaserStartX");
		tag.m_128473_("LaserStartY");
		tag.m_128473_("LaserStartZ");
		tag.m_128473_("LaserEndX");
		tag.m_128473_("LaserEndY");
		tag.m_128473_("LaserEndZ");
		tag.m_128473_(NBT_CAMERA_LASER_RAY);
	}

	/**
	 * Matches any of the four spear projectile ids; a registry failure counts as no match.
	 */
	private static boolean isStrikeSpearProjectile(Entity entity) {
		try {
			ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
			return STRIKE_SPEAR_PROJECTILE_ID.equals(id) || STRIKE_SPEAR_MISSILE_PROJECTILE_ID.equals(id)
					|| WARIUM_STRIKE_SPEAR_PROJECTILE_ID.equals(id) || WARIUM_STRIKE_SPEAR_MISSILE_PROJECTILE_ID.equals(id);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Matches either rocket id; a registry failure counts as no match.
	 */
	private static boolean isOrdinanceRocketProjectile(Entity entity) {
		try {
			ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
			return CRUSTY_ROCKET_PROJECTILE_ID.equals(id) || WARIUM_ROCKET_PROJECTILE_ID.equals(id);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Each launcher kind guides only its own projectile kind; any other weapon id matches nothing.
	 */
	private static boolean isLaserGuidedProjectile(Entity entity, ResourceLocation weaponId) {
		if (isStrikeSpearLauncher(weaponId)) return isStrikeSpearProjectile(entity);
		if (ORDINANCE_CORE_ID.equals(weaponId) || VS_WARIUM_ORDINANCE_CORE_ID.equals(weaponId)) return isOrdinanceRocketProjectile(entity);
		return false;
	}

	/**
	 * The muzzle is two blocks ahead of the block centre along the horizontal facing, computed in
	 * block space and then converted through the ship anchored at the weapon.
	 */
	private static Vec3 resolveLauncherMuzzleWorld(ServerLevel level, BlockPos weaponPos, Direction facing) {
		Vec3 centerSY = Vec3.m_82512_(weaponPos);
		Vec3 muzzleSY = centerSY.m_82520_(facing.m_122429_() * 2.0, 0.0, facing.m_122431_() * 2.0);
		return toWorld(level, weaponPos, muzzleSY);
	}

	/**
	 * Public access to the same origin used for the laser ray start.
	 */
	public static Vec3 resolveCameraViewOriginWorld(ServerLevel level, BlockPos cameraPos) {
		return resolveCameraViewOrigin(level, cameraPos);
	}

	/**
	 * World-space view origin of the camera: the live camera entity's position if available,
	 * otherwise the camera block center.
	 */
	private static Vec3 resolveCameraViewOrigin(ServerLevel level, BlockPos cameraPos) {
		// Null inputs give the zero vector rather than a block centre.
		if (level == null || cameraPos == null) return Vec3.f_82478_;
		try {
			BlockEntity be = level.m_7702_(cameraPos);
			if (be instanceof RsCameraBlockEntity rbe) {
				RsRemoteCameraEntity cam = rbe.getCameraEntity(level);
				if (cam != null) {
					return cam.m_20182_();
				}
			}
		} catch (Throwable ignored) {
		}
		// Without a live camera entity the block centre is converted without an anchor block.
		return toWorld(level, Vec3.m_82512_(cameraPos));
	}

	/**
	 * Reads the camera block's own FACING property, which may be vertical, and defaults to north
	 * when the property is missing or reading it throws.
	 */
	private static Direction extractCameraFacing(BlockState state) {
		if (state == null) return Direction.NORTH;
		try {
			if (state.m_61138_(RsCameraBlock.FACING)) return state.m_61143_(RsCameraBlock.FACING);
		} catch (Throwable ignored) {
		}
		return Direction.NORTH;
	}

	/**
	 * Tries the horizontal facing property, then the full directional one, then the first
	 * direction property with no vertical values, and defaults to north; the directional case can
	 * return UP or DOWN, which applyLookWorld replaces with north.
	 */
	private static Direction extractFacing(BlockState state) {
		if (state == null) return Direction.NORTH;
		try {
			if (state.m_61138_(HorizontalDirectionalBlock.f_54117_)) return state.m_61143_(HorizontalDirectionalBlock.f_54117_);
		} catch (Throwable ignored) {
		}
		try {
			if (state.m_61138_(DirectionalBlock.f_52588_)) return state.m_61143_(DirectionalBlock.f_52588_);
		} catch (Throwable ignored) {
		}
		try {
			for (Property<?> p : state.m_61147_()) {
				if (p instanceof DirectionProperty dp) {
					boolean horizontalOnly = true;
					for (Direction v : dp.m_6908_()) {
						if (v.m_122434_() == Direction.Axis.Y) {
							horizontalOnly = false;
							break;
						}
					}
					if (horizontalOnly) {
						Direction d = (Direction) state.m_61143_(dp);
						if (d != null) return d;
					}
				}
			}
		} catch (Throwable ignored) {
		}
		return Direction.NORTH;
	}
}

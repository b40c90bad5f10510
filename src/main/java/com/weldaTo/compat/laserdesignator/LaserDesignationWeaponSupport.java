/*
 * Connects laser designations to strike weapons on the server. A weapon position is mapped to its
 * control block, and the control's fresh designations from LaserDesignationService are filtered
 * and sorted nearest-first. A 1-based selected slot then picks one of them, either for launch or
 * to build HUD snapshots. The HUD list is only built when a loaded heavy-strike ordnance
 * (thruster, core, warhead in a line) is linked to the control. findLiveDesignation lets callers
 * re-read the newest target position by ship, designator or frequency. Long.MIN_VALUE and
 * Integer.MIN_VALUE mean "none" for ship ids and frequencies.
 */
package com.weldaTo.compat.laserdesignator;

import com.weldaTo.compat.StrikeWarheadContent;
import com.weldaTo.compat.rscamera.RsCameraBlockEntity;
import com.weldaTo.compat.rscamera.RsCameraLinkSavedData;
import com.weldaTo.compat.rscamera.RsCameraViewState;
import com.weldaTo.compat.weapon.WeaponHudLinkSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public final class LaserDesignationWeaponSupport {

    public static final String NBT_TOP_ATTACK = "WT_LaserTopAttack";
    public static final String NBT_TARGET_SHIP = "WT_LaserTargetShipId";
    public static final String NBT_TARGET_X = "WT_LaserTargetX";
    public static final String NBT_TARGET_Y = "WT_LaserTargetY";
    public static final String NBT_TARGET_Z = "WT_LaserTargetZ";
    public static final String NBT_DESIGNATOR = "WT_LaserDesignator";
    public static final String NBT_FREQUENCY = "WT_LaserFrequencyHz";

    public static final String NBT_APEX_REACHED = "WT_LaserApexReached";
    public static final String NBT_LAUNCH_TICK = "WT_LaserLaunchTick";

    private LaserDesignationWeaponSupport() {
    }

    /**
     * The ordnance blocks are matched by registry id, whereas the warhead is compared against this
     * mod's own block instance.
     */
    private static final ResourceLocation ORDINANCE_CORE = new ResourceLocation("crusty_chunks", "ordinance_core");
    private static final ResourceLocation ORDINANCE_THRUSTER = new ResourceLocation("crusty_chunks", "ordinance_thruster");

    /**
     * Links on the clamped channel are checked first, then links on any channel, so a match
     * outside the given channel is also accepted. Any exception during the lookup yields false.
     */
    public static boolean hasLinkedHeavyStrikeOrdnance(ServerLevel level, BlockPos controlPos, int channel) {
        if (level == null || controlPos == null) return false;
        try {
            WeaponHudLinkSavedData data = WeaponHudLinkSavedData.get(level);
            for (BlockPos weaponPos : data.getLinkedWeapons(controlPos, clampChannel(channel))) {
                if (isLoadedHeavyStrikeOrdnance(level, weaponPos)) return true;
            }
            for (BlockPos weaponPos : data.getLinkedWeaponsAnyChannel(controlPos)) {
                if (isLoadedHeavyStrikeOrdnance(level, weaponPos)) return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static List<LaserTargetHudSnapshot> buildHudTargets(ServerLevel level, BlockPos controlPos, int channel, int selectedSlot) {
        // No HUD targets are listed unless a loaded heavy-strike ordnance is linked.
        if (!hasLinkedHeavyStrikeOrdnance(level, controlPos, channel)) return List.of();
        return buildTargets(level, controlPos, selectedSlot);
    }

    public static LaserDesignation selectLaunchTarget(ServerLevel level, BlockPos launcherPos, int selectedSlot) {
        return selectLaunchTarget(level, launcherPos, selectedSlot, null);
    }

    /**
     * Resolution order: an active slave designation of the controller wins outright. Otherwise the
     * launcher's control is found, designations are filtered by the frequency of the camera the
     * controller is viewing, and the slot picks from the nearest-first list. Returns null when
     * there is no control or no designation.
     */
    public static LaserDesignation selectLaunchTarget(ServerLevel level, BlockPos launcherPos, int selectedSlot,
                                                      ServerPlayer controller) {
        if (level == null || launcherPos == null) return null;

        if (controller != null) {
            LaserDesignation slave = LaserDesignationServerEvents.getActiveSlaveDesignation(controller);
            if (slave != null) {
                return slave;
            }
        }

        BlockPos controlPos = resolveControlForWeapon(level, launcherPos);
        if (controlPos == null) {
            return null;
        }

        // The viewed camera is used here, while the HUD path uses the first upgraded camera linked
        // to the control, so the two lists can differ. Integer.MIN_VALUE (no controller or no
        // camera) turns the frequency filter off.
        int receiverFrequency = viewingCameraFrequency(controller);
        List<LaserDesignation> designations = activeDesignationsForControl(level, controlPos, receiverFrequency);
        if (designations.isEmpty()) return null;

        // Example: with three designations, slot 5 gives floorMod(4, 3) = 1, the second nearest,
        // and slot 0 gives the nearest.
        int idx = selectedIndex(selectedSlot, designations.size());
        return designations.get(idx);
    }

    /**
     * Prefers a control position stored in the weapon block entity's data. Otherwise it scans
     * every control's channel sets for the weapon and returns the first control found. Returns
     * null when neither source knows the weapon or the scan throws.
     */
    public static BlockPos resolveControlForWeapon(ServerLevel level, BlockPos weaponPos) {
        if (level == null || weaponPos == null) return null;

        BlockEntity be = level.m_7702_(weaponPos);
        BlockPos fromTag = be == null ? null : readControlPos(be.getPersistentData());
        if (fromTag != null) {
            return fromTag;
        }

        try {
            WeaponHudLinkSavedData data = WeaponHudLinkSavedData.get(level);
            for (Map.Entry<BlockPos, Map<Integer, Set<BlockPos>>> controlEntry : data.getLinksView().entrySet()) {
                for (Set<BlockPos> weapons : controlEntry.getValue().values()) {
                    if (weapons != null && weapons.contains(weaponPos)) {
                        return controlEntry.getKey();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Non-seat vehicles, null and any failure give 0, and negative values are raised to 0. Slot 0
     * later selects the nearest designation.
     */
    public static int readSelectedTargetSlot(Entity vehicle) {
        try {
            if (!(vehicle instanceof SeatEntityEntity seat)) return 0;
            return Math.max(0, (Integer) seat.m_20088_().m_135370_(SeatEntityEntity.DATA_SelectedTarget));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * The core must be an ordinance core. The block one step along its launch direction must be
     * the heavy-strike warhead, and the block one step the opposite way must be an ordinance
     * thruster. Example: a core on the floor launches UP, so the warhead sits above it and the
     * thruster below it.
     */
    public static boolean isLoadedHeavyStrikeOrdnance(ServerLevel level, BlockPos corePos) {
        if (level == null || corePos == null || !level.m_46749_(corePos)) return false;

        BlockState core = level.m_8055_(corePos);
        ResourceLocation coreId = ForgeRegistries.BLOCKS.getKey(core.m_60734_());
        if (!ORDINANCE_CORE.equals(coreId)) return false;

        Direction launchDir = getOrdinanceLaunchDirection(core);
        BlockPos headPos = corePos.m_121945_(launchDir);
        BlockPos rearPos = corePos.m_121945_(launchDir.m_122424_());

        if (level.m_8055_(headPos).m_60734_() != StrikeWarheadContent.ORDINANCE_HEAVY_STRIKE_WARHEAD_BLOCK.get()) {
            return false;
        }

        ResourceLocation rearId = ForgeRegistries.BLOCKS.getKey(level.m_8055_(rearPos).m_60734_());
        return ORDINANCE_THRUSTER.equals(rearId);
    }

    public static Vec3 latestTargetPosition(ServerLevel level, long shipId, Vec3 fallback) {
        return latestTargetPosition(level, shipId, null, fallback);
    }

    public static Vec3 latestTargetPosition(ServerLevel level, long shipId, UUID designatorPlayer, Vec3 fallback) {
        return latestTargetPosition(level, shipId, designatorPlayer, 0, fallback);
    }

    /**
     * Returns the given fallback when the level is null or no matching live designation has a
     * position. A frequency of 0 or below matches any frequency.
     */
    public static Vec3 latestTargetPosition(ServerLevel level, long shipId, UUID designatorPlayer, int frequency,
                                            Vec3 fallback) {
        if (level == null) return fallback;
        LaserDesignation designation = findLiveDesignation(level, shipId, designatorPlayer, frequency);
        return designation != null && designation.targetPosition() != null
                ? designation.targetPosition()
                : fallback;
    }

    /**
     * Keeps the designation with the greatest lastSeenTick among the fresh ones in the dimension;
     * on a tie the earlier entry stays. When a designator player is given, only that player's
     * paints count and shipId is ignored. Without one, shipId must match, and a shipId of
     * Long.MIN_VALUE matches nothing. A positive frequency is sanitized and must equal the
     * designation's frequency.
     */
    public static LaserDesignation findLiveDesignation(ServerLevel level, long shipId, UUID designatorPlayer,
                                                        int frequency) {
        if (level == null) return null;
        long now = level.m_46467_();
        int channel = frequency > 0 ? LaserFrequency.sanitize(frequency) : 0;
        LaserDesignation newest = null;
        for (LaserDesignation designation : LaserDesignationService.getAllFreshForDimension(level.m_46472_(), now)) {
            if (designation == null || designation.targetPosition() == null) continue;
            if (designatorPlayer != null && !designatorPlayer.equals(designation.designatorPlayer())) continue;
            if (designatorPlayer == null && shipId != Long.MIN_VALUE && designation.targetShipId() != shipId) continue;
            if (designatorPlayer == null && shipId == Long.MIN_VALUE) continue;
            if (channel > 0 && designation.frequencyHz() != channel) continue;
            if (newest == null || designation.lastSeenTick() > newest.lastSeenTick()) {
                newest = designation;
            }
        }
        return newest;
    }

    /**
     * At most the first 32 designations are listed. Slot numbers are 1-based so they line up with
     * selectedIndex's slot minus one. Each target is given as an absolute position, as an offset
     * from the control block's world center, and as its distance from that center.
     */
    private static List<LaserTargetHudSnapshot> buildTargets(ServerLevel level, BlockPos controlPos, int selectedSlot) {
        List<LaserDesignation> designations = activeDesignationsForControl(level, controlPos);
        if (designations.isEmpty()) return List.of();

        Vec3 origin = worldCenter(level, controlPos);
        int selectedIndex = selectedIndex(selectedSlot, designations.size());
        List<LaserTargetHudSnapshot> out = new ArrayList<>();
        for (int i = 0; i < designations.size() && i < 32; i++) {
            LaserDesignation d = designations.get(i);
            Vec3 target = d.targetPosition();
            if (target == null) continue;
            Vec3 rel = target.m_82546_(origin);
            out.add(new LaserTargetHudSnapshot(
                    i + 1,
                    d.targetShipId(),
                    target.f_82479_,
                    target.f_82480_,
                    target.f_82481_,
                    rel.f_82479_,
                    rel.f_82480_,
                    rel.f_82481_,
                    rel.m_82553_(),
                    i == selectedIndex
            ));
        }
        return out;
    }

    /**
     * The receiver filter here is the frequency of the control's first upgraded linked camera.
     */
    private static List<LaserDesignation> activeDesignationsForControl(ServerLevel level, BlockPos controlPos) {
        return activeDesignationsForControl(level, controlPos, receiverFrequencyForControl(level, controlPos));
    }

    private static List<LaserDesignation> activeDesignationsForControl(ServerLevel level, BlockPos controlPos,
                                                                       int receiverFrequency) {
        if (level == null || controlPos == null) return List.of();
        long now = level.m_46467_();
        long ownShip = resolveShipIdAtBlock(level, controlPos);
        Vec3 origin = worldCenter(level, controlPos);
        List<LaserDesignation> out = new ArrayList<>();
        for (LaserDesignation d : LaserDesignationService.getAllFreshForDimension(level.m_46472_(), now)) {
            if (d == null || d.targetPosition() == null) continue;
            // Designations that target the ship carrying this control are dropped, so a weapon
            // never lists its own ship.
            if (ownShip != Long.MIN_VALUE && d.targetShipId() == ownShip) continue;
            // Only infantry paints are filtered by frequency, and only when a receiver frequency
            // is known; other paints pass on any frequency.
            if (d.infantryPaint()
                    && receiverFrequency != Integer.MIN_VALUE
                    && d.frequencyHz() != LaserFrequency.sanitize(receiverFrequency)) continue;
            out.add(d);
        }
        // Sorting by squared distance to the control's world center gives the same order as true
        // distance, so index 0 is the nearest.
        out.sort(Comparator.comparingDouble(d -> d.targetPosition().m_82557_(origin)));
        return out;
    }

    /**
     * Returns Integer.MIN_VALUE when the player, the view entry, the camera's level or the camera
     * block entity is missing.
     */
    private static int viewingCameraFrequency(ServerPlayer player) {
        if (player == null) return Integer.MIN_VALUE;
        RsCameraViewState.Entry view = RsCameraViewState.get(player);
        if (view == null) return Integer.MIN_VALUE;
        ServerLevel level = player.f_8924_.m_129880_(view.cameraDim());
        if (level != null && level.m_7702_(view.cameraPos()) instanceof RsCameraBlockEntity camera) {
            return camera.getLaserFrequency();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Linked cameras without the laser designator upgrade are skipped, and the first one that has
     * it decides. Returns Integer.MIN_VALUE when no camera qualifies or the lookup throws.
     */
    private static int receiverFrequencyForControl(ServerLevel level, BlockPos controlPos) {
        if (level == null || controlPos == null) return Integer.MIN_VALUE;
        try {
            for (BlockPos cameraPos : RsCameraLinkSavedData.get(level).getLinkedCameras(controlPos)) {
                if (level.m_7702_(cameraPos) instanceof RsCameraBlockEntity camera
                        && camera.hasLaserDesignatorUpgrade()) {
                    return camera.getLaserFrequency();
                }
            }
        } catch (Throwable ignored) {
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Maps a 1-based slot onto a list index, wrapping past the end. Slots of 0 and below select
     * index 0, as does an empty list.
     */
    private static int selectedIndex(int selectedSlot, int size) {
        if (size <= 0) return 0;
        if (selectedSlot <= 0) return 0;
        return Math.floorMod(selectedSlot - 1, size);
    }

    /**
     * Keeps channels within 0 to 9; for example, -3 becomes 0 and 12 becomes 9.
     */
    private static int clampChannel(int ch) {
        if (ch < 0) return 0;
        if (ch > 9) return 9;
        return ch;
    }

    /**
     * Three stored formats are tried in order: a packed WeaponControlPos, a packed ControlPos,
     * then separate ControlX/Y/Z doubles.
     */
    private static BlockPos readControlPos(CompoundTag tag) {
        if (tag == null) return null;
        if (tag.m_128441_("WeaponControlPos")) {
            return BlockPos.m_122022_(tag.m_128454_("WeaponControlPos"));
        }
        if (tag.m_128441_("ControlPos")) {
            return BlockPos.m_122022_(tag.m_128454_("ControlPos"));
        }
        if (tag.m_128441_("ControlX") && tag.m_128441_("ControlY") && tag.m_128441_("ControlZ")) {
            // Coordinates are floored rather than truncated, so -0.5 becomes block -1, not 0.
            int x = (int) Math.floor(tag.m_128459_("ControlX"));
            int y = (int) Math.floor(tag.m_128459_("ControlY"));
            int z = (int) Math.floor(tag.m_128459_("ControlZ"));
            return new BlockPos(x, y, z);
        }
        return null;
    }

    /**
     * A state without both placement properties defaults to UP. Floor-mounted cores launch UP,
     * ceiling-mounted ones DOWN, and wall-mounted ones along their horizontal facing.
     */
    private static Direction getOrdinanceLaunchDirection(BlockState coreState) {
        if (coreState == null
                || !coreState.m_61138_(BlockStateProperties.f_61376_)
                || !coreState.m_61138_(BlockStateProperties.f_61374_)) {
            return Direction.UP;
        }
        AttachFace face = coreState.m_61143_(BlockStateProperties.f_61376_);
        Direction horiz = coreState.m_61143_(BlockStateProperties.f_61374_);
        if (face == AttachFace.FLOOR) return Direction.UP;
        if (face == AttachFace.CEILING) return Direction.DOWN;
        return horiz;
    }

    /**
     * Long.MIN_VALUE means "not on a ship" and is also returned when the lookup throws, so callers
     * test for it before comparing ship ids.
     */
    private static long resolveShipIdAtBlock(ServerLevel level, BlockPos pos) {
        try {
            Ship ship = ValkyrienSkies.getShipManagingBlock(level, pos);
            return ship == null ? Long.MIN_VALUE : ship.getId();
        } catch (Throwable ignored) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * The block center is converted to world coordinates so blocks on ships are measured from
     * where they really are. If the conversion throws, the unconverted center is used.
     */
    private static Vec3 worldCenter(ServerLevel level, BlockPos pos) {
        Vec3 local = Vec3.m_82512_(pos);
        try {
            return ValkyrienSkies.positionToWorld(level, local);
        } catch (Throwable ignored) {
            return local;
        }
    }
}

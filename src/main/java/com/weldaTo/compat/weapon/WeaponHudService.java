/*
 * Builds the short text lines and numbers a weapon HUD shows for one controller block: ammo or
 * cooldown status per weapon, a radar target count, and the turret's heading relative to its
 * vehicle. Static tables filled once in the static initializer map block ids to labels,
 * cooldown-style weapons and magazine sizes, and the formatters consult them. buildWeaponLines and
 * readRelativeTurretAngle first reconcile the persistent links held in WeaponHudLinkSavedData and
 * then read the linked blocks. Only when links are missing do they scan the chunks around the
 * controller, throttled per controller through two static timestamp maps. Weapon and controller
 * data comes from block entities' persistent NBT, and several alternative key names are accepted.
 */
package com.weldaTo.compat.weapon;

import com.weldaTo.compat.ValkyrienSkiesHelper;
import com.weldaTo.compat.rscamera.RsCameraAimLinkSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.Ship;

/**
 * Holds no instance state; every member is static, and the only data that changes after class
 * loading are the two scan timestamp maps.
 */
public class WeaponHudService {
    /**
     * Maps a block id to its HUD label. Several ids share a label (fission, fusion and redstone
     * TNT all map to BMB-M), so a label cannot be mapped back to one id.
     */
    private static final Map<ResourceLocation, String> ABBREV = new HashMap<>();
    /**
     * Ids listed here show a remaining-time line built from their cooldown tag instead of an ammo
     * count.
     */
    private static final Set<ResourceLocation> COOLDOWN_WEAPONS = new HashSet<>();
    /**
     * Magazine size per block id, used as the max in "cur/max". A value of 1 makes formatAmmoLine
     * report the weapon as loaded without reading any ammo, and machine-gun blocks can replace the
     * value with their own AmmoSize tag.
     */
    private static final Map<ResourceLocation, Integer> AMMO_CAP_OVERRIDE = new HashMap<>();

    // Throttle chunk scans per controller while links are missing.
    private static final Map<Long, Long> LEGACY_SCAN_COOLDOWN = new HashMap<>();
    /**
     * Minimum gap of 100 game ticks, five seconds at 20 ticks per second, between legacy weapon
     * scans for the same controller.
     */
    private static final long LEGACY_SCAN_INTERVAL_TICKS = 100L;
    /**
     * Game time of the last turret rediscovery scan per controller, keyed by the controller's
     * packed long position in the same way as LEGACY_SCAN_COOLDOWN.
     */
    private static final Map<Long, Long> TURRET_SCAN_COOLDOWN = new HashMap<>();
    /**
     * Turret rediscovery waits 600 ticks between scans, six times the legacy weapon interval.
     */
    private static final long TURRET_SCAN_INTERVAL_TICKS = 600L;

    /**
     * Only blocks with exactly this id count as feeding drums in readAutocannonFromDrum.
     */
    private static final ResourceLocation AUTOCANNON_DRUM =
            new ResourceLocation("crusty_chunks", "autocannon_drum");
    /**
     * ROTATOR and VERTICAL_ROTATOR both satisfy isRotator, while CONTROL_SEAT is the only id
     * isControlSeat accepts.
     */
    private static final ResourceLocation ROTATOR =
            new ResourceLocation("valkyrien_warium", "rotator");
    private static final ResourceLocation VERTICAL_ROTATOR =
            new ResourceLocation("valkyrien_warium", "vertical_rotator");
    private static final ResourceLocation CONTROL_SEAT =
            new ResourceLocation("valkyrien_warium", "control_seat");

    static {
        // Both wing variants get QAC here; abbreviation() replaces it with TAC when the block
        // state shows a single slab.
        put("crusty_chunks", "light_machine_gun", "LMG");
        put("crusty_chunks", "machine_gun", "MG");
        put("crusty_chunks", "heavy_machine_gun", "HMG");
        put("crusty_chunks", "flame_thrower", "FLM");
        put("crusty_chunks", "rotary_auto_cannon", "RAC");
        put("crusty_chunks", "light_autocannon", "LAC");
        put("crusty_chunks", "autocannon", "HAC");
        put("wariumtactics", "double_autocannon_slab_wing", "QAC");
        put("wariumtactics", "vertical_double_autocannon_slab_wing", "QAC");
        put("crusty_chunks", "battle_cannon_breech", "BCN");
        put("crusty_chunks", "artillerybreech", "ART");
        put("crusty_chunks", "rocket_pod", "RKT-AT");
        put("wariumtactics", "hydra_rocket_pod", "RKT-L");
        put("crusty_chunks", "large_rocket_pod", "RKT-H");
        put("crusty_chunks", "countermeasure_dispenser", "CM");
        put("crusty_chunks", "minigun", "MINI");
        put("crusty_chunks", "strike_spear_missile_hardpoint", "MSL-S");
        put("crusty_chunks", "radar_spear_missile_hardpoint", "MSL-R");
        put("crusty_chunks", "fire_spear_missile_hardpoint", "MSL-F");
        put("crusty_chunks", "seeker_spear_missile_hardpoint", "MSL-K");
        put("crusty_chunks", "empty_missile_hardpoint", "MSL-E");
        put("crusty_chunks", "gas_bomb", "GAS");
        put("crusty_chunks", "small_bomb", "BMB-S");
        put("crusty_chunks", "cluster_of_bombs", "CBM");
        put("wariumtactics", "cluster_of_mines", "CBM-M");
        put("crusty_chunks", "fission_bomb", "BMB-M");
        put("crusty_chunks", "fusion_bomb", "BMB-M");
        put("crusty_chunks", "redstone_tnt", "BMB-M");
        put("crusty_chunks", "ordinance_core", "CORE");
        put("wariumtactics", "tv_ordinance_nose_warhead_block", "TV");
        put("crusty_chunks", "ordinance_heavy_warhead", "HE");
        put("crusty_chunks", "ordinance_incendiary_warhead", "FIR");
        put("crusty_chunks", "ordinance_kinetic_head", "KIN");
        put("crusty_chunks", "ordinance_cluster_warhead", "CLU");

        // Only these two breech blocks use the cooldown display; every other labelled id goes
        // through formatAmmoLine.
        COOLDOWN_WEAPONS.add(new ResourceLocation("crusty_chunks", "battle_cannon_breech"));
        COOLDOWN_WEAPONS.add(new ResourceLocation("crusty_chunks", "artillerybreech"));

        // Max ammo capacity overrides.
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "rocket_pod"), 9); // RKT-AT: 9 rounds
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("wariumtactics", "hydra_rocket_pod"), 19); // RKT-L: 19 rounds
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "large_rocket_pod"), 4); // RKT-H: 4 rounds
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "countermeasure_dispenser"), 12); // CM: 12 rounds
        // All countermeasure dispenser colour variants share the CM abbreviation and 12-round capacity.
        for (String colour : new String[]{"black","blue","brown","cyan","gray","green",
                "light_blue","light_gray","lime","magenta","orange","pink","purple","red","white","yellow"}) {
            // Each of the 16 colours yields its own wariumtactics id, such as
            // red_countermeasure_dispenser, with the same label and cap as the base dispenser.
            ResourceLocation cmId = new ResourceLocation("wariumtactics", colour + "_countermeasure_dispenser");
            ABBREV.put(cmId, "CM");
            AMMO_CAP_OVERRIDE.put(cmId, 12);
        }
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "minigun"), 200); // MINI: 200 rounds
        // Autocannon variants are fed by adjacent autocannon drums.
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "light_autocannon"), 200); // LAC: 200 rounds
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "rotary_auto_cannon"), 200); // RAC: 200 rounds
        // HAC is the only autocannon capped at 75; formatAmmoLine also falls back to 75 for the
        // barrel that draws from large drums.
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "autocannon"), 75); // HAC: 75 rounds
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("wariumtactics", "double_autocannon_slab_wing"), 200); // QAC: 200 rounds
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("wariumtactics", "vertical_double_autocannon_slab_wing"), 200); // QAC: 200 rounds
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "light_machine_gun"), 200);
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "machine_gun"), 200);
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", "heavy_machine_gun"), 200);

        // Single-round munitions and warheads.
        for (String p : new String[] {
                "gas_bomb", "small_bomb", "cluster_of_bombs", "fission_bomb", "fusion_bomb", "redstone_tnt",
                "ordinance_heavy_warhead", "ordinance_incendiary_warhead", "ordinance_kinetic_head", "ordinance_cluster_warhead",
                "strike_spear_missile_hardpoint", "radar_spear_missile_hardpoint", "fire_spear_missile_hardpoint", "seeker_spear_missile_hardpoint"
        }) {
            // Fourteen crusty_chunks ids get a cap of 1 here, while empty_missile_hardpoint and
            // ordinance_core are left without any cap.
            AMMO_CAP_OVERRIDE.put(new ResourceLocation("crusty_chunks", p), 1);
        }
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("wariumtactics", "cluster_of_mines"), 1);
        AMMO_CAP_OVERRIDE.put(new ResourceLocation("wariumtactics", "tv_ordinance_nose_warhead_block"), 1);
    }

    /**
     * Registers a label under namespace and path; it is called only from the static initializer.
     */
    private static void put(String ns, String path, String abbr) {
        ABBREV.put(new ResourceLocation(ns, path), abbr);
    }

    /** Returns true if this block id is a known HUD weapon with an abbreviation. */
    public static boolean hasAbbrev(ResourceLocation id) {
        // Consults only the static table and ignores block state; reconcileLinks uses it to decide
        // whether a linked block still counts as a weapon.
        return ABBREV.containsKey(id);
    }

    /**
     * Reads the Targets value from the controller block entity's persistent data. A null argument,
     * a missing block entity or a missing tag gives 0, and negative stored values are raised to 0.
     */
    public static int readRadarTargetCount(ServerLevel level, BlockPos controlPos) {
        if (level == null || controlPos == null) return 0;
        BlockEntity be = level.m_7702_(controlPos);
        if (be == null) return 0;
        CompoundTag tag = be.getPersistentData();
        return Math.max(0, safeInt(tag, "Targets"));
    }

    /**
     * Returns up to six status lines for weapons bound to controlPos on the given channel. Links
     * are reconciled first, so removed or rebound weapons drop out before anything is read. If any
     * link exists on that channel, the result comes only from those links. Otherwise a throttled
     * scan of the surrounding 5x5 chunks finds weapons that name this controller in their NBT,
     * stores links for them on whatever channel they report, and returns lines for the requested
     * channel.
     */
    public static List<String> buildWeaponLines(ServerLevel level, BlockPos controlPos, int channel) {
        List<String> out = new ArrayList<>();
        WeaponHudLinkSavedData linksData = WeaponHudLinkSavedData.get(level);
        reconcileLinks(level, controlPos, linksData);

        // Preferred path: use persistent relational links (never scan other clusters/chunks).
        Set<BlockPos> linked = linksData.getLinkedWeapons(controlPos, channel);
        if (!linked.isEmpty()) {
            List<BlockPos> sorted = new ArrayList<>(linked);
            // Sorted ascending by their distance value to controlPos, so when more than six
            // weapons are linked, the first six in this order are the ones shown.
            sorted.sort(Comparator.comparingDouble(pos -> pos.m_123331_(controlPos)));

            for (BlockPos weaponPos : sorted) {
                BlockEntity be = level.m_7702_(weaponPos);
                // Deleted/invalid link: skip and let reconcile drop it.
                if (be == null) continue;

                BlockState state = level.m_8055_(weaponPos);
                ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
                if (id == null) continue;

                // Linked blocks whose id has no label get null here and produce no line.
                String ab = abbreviation(state, id);
                if (ab == null) continue;

                CompoundTag tag = be.getPersistentData();
                // Calculate whether this weapon has been physically bound to the Camera Aim Controller
                boolean camLinked = false;
                // Any failure while reading the camera aim link data is treated as not linked, so
                // the weapon's line is still produced without the prefix.
                try {
                    camLinked = RsCameraAimLinkSavedData.get(level).isWeaponLinked(weaponPos);
                } catch (Throwable ignored) {}

                // Cooldown weapons are read from their own NBT. Everything else goes through
                // formatAmmoLine, which may look at neighbouring blocks or the block's inventory.
                if (COOLDOWN_WEAPONS.contains(id)) {
                    String line = formatCooldownLine(ab, tag);
                    if (camLinked) line = "[CAM] " + line; // Add bracket to cooldown-based guns
                    out.add(line);
                } else {
                    String line = formatAmmoLine(level, be, id, ab);
                    if (camLinked) line = "[CAM] " + line; // Add bracket to ammo-based guns (MG, AC, LMG, HMG, etc.)
                    out.add(line);
                }

                // Stops at six lines even if more linked weapons remain.
                if (out.size() >= 6) return out;
            }
            // A non-empty link set returns here even when every entry was skipped, so the legacy
            // scan below never runs while links on this channel exist.
            return out;
        }

        // Fallback path (legacy weapons without links):
        // only perform targeted neighborhood scans, throttled per controller.
        long gt = level.m_46467_();
        // The controller's position packed into a long is the throttle key.
        long controlKey = controlPos.m_121878_();
        Long lastLegacyScan = LEGACY_SCAN_COOLDOWN.get(controlKey);
        // Example: a scan at game time 1000 blocks further scans for this controller until 1100,
        // so a call at 1050 returns an empty list.
        if (lastLegacyScan != null && gt - lastLegacyScan < LEGACY_SCAN_INTERVAL_TICKS) {
            return out;
        }
        // The timestamp is stored before scanning, so a scan that finds nothing still waits out
        // the full interval.
        LEGACY_SCAN_COOLDOWN.put(controlKey, gt);

        int rChunks = 2; // 5x5 chunks = 25 chunks per throttled scan
        for (int cx = -rChunks; cx <= rChunks; cx++) {
            for (int cz = -rChunks; cz <= rChunks; cz++) {
                // Offsets in steps of 16 blocks cover the 25 chunk positions from -2 to +2 in x
                // and z around the controller. A position is skipped when the level check on it
                // fails.
                BlockPos p = controlPos.m_7918_(cx * 16, 0, cz * 16);
                if (!level.m_46805_(p)) continue;
                LevelChunk chunk = level.m_46745_(p);

                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (be == null) continue;
                    CompoundTag tag = be.getPersistentData();
                    // Only block entities whose NBT names this controller, in any of the key forms
                    // matchesControl reads, are considered.
                    if (!matchesControl(tag, controlPos)) continue;

                    // Channel first, as the link handler and the trigger bridge read it.
                    int ch = WeaponHudUtil.readTriggerChannel(tag);
                    BlockState state = level.m_8055_(be.m_58899_());
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
                    if (id == null) continue;
                    String ab = abbreviation(state, id);
                    if (ab == null) continue;

                    // Persist discovered link so future queries stay relational-only.
                    linksData.linkWeapon(controlPos, ch, be.m_58899_());

                    // The link is already saved at this point; lines are produced only for the
                    // requested channel.
                    if (ch != channel) continue;
                    boolean camLinked = false;
                    try { camLinked = RsCameraAimLinkSavedData.get(level).isWeaponLinked(be.m_58899_()); } catch (Throwable ignored) {}

                    if (COOLDOWN_WEAPONS.contains(id)) {
                        String line = formatCooldownLine(ab, tag);
                        if (camLinked) line = "[CAM] " + line; // Add bracket to cooldown-based guns
                        out.add(line);
                    } else {
                        String line = formatAmmoLine(level, be, id, ab);
                        if (camLinked) line = "[CAM] " + line; // Add bracket to ammo-based guns (MG, AC, LMG, HMG, etc.)
                        out.add(line);
                    }

                    if (out.size() >= 6) return out;
                }
            }
        }

        return out;
    }

    /**
     * Returns TAC for the two wariumtactics double autocannon wing blocks when their slab property
     * is present and not DOUBLE, and otherwise the static label, which is null for unknown ids.
     * Example: a horizontal wing with slab type BOTTOM gives TAC, and with DOUBLE gives QAC.
     */
    private static String abbreviation(BlockState state, ResourceLocation id) {
        if (id != null
                && "wariumtactics".equals(id.m_135827_())
                && "double_autocannon_slab_wing".equals(id.m_135815_())
                && state != null
                && state.m_61138_(BlockStateProperties.f_61397_)
                && state.m_61143_(BlockStateProperties.f_61397_) != SlabType.DOUBLE) {
            return "TAC";
        }
        if (id != null
                && "wariumtactics".equals(id.m_135827_())
                && "vertical_double_autocannon_slab_wing".equals(id.m_135815_())
                && state != null
                && state.m_61138_(DirectionalVerticalSlabBlock.TYPE)
                && state.m_61143_(DirectionalVerticalSlabBlock.TYPE) != VerticalSlabType.DOUBLE) {
            return "TAC";
        }
        return ABBREV.get(id);
    }

    /**
     * Returns the bound turret's horizontal rotation relative to its controller,
     * normalized to [-180, 180).  NaN is returned when no rotator is linked or
     * the turret has no independent physics transform.
     */
    public static float readRelativeTurretAngle(ServerLevel level, BlockPos controlPos, int channel) {
        // Null inputs and any exception during the lookup all give NaN, so callers must test the
        // result with Float.isNaN rather than compare it.
        if (level == null || controlPos == null) return Float.NaN;
        try {
            WeaponHudLinkSavedData links = WeaponHudLinkSavedData.get(level);
            reconcileTurretLinks(level, controlPos, links);

            Ship parent = ValkyrienSkiesHelper.getLoadedShipManagingPos(level, controlPos);
            // With no parent ship the reference is world -Z, so the result becomes the turret's
            // heading measured from north.
            Vector3d referenceForward = parent == null
                    ? new Vector3d(0.0, 0.0, -1.0)
                    : shipForward(parent);
            // A reference pointing straight up or down has no usable heading, so no angle can be
            // computed.
            if (!hasHorizontalDirection(referenceForward)) return Float.NaN;

            List<BlockPos> rotators = new ArrayList<>(links.getLinkedRotators(controlPos));
            // Rotators are tried in ascending distance order, and the first one with a usable
            // turret ship decides the result.
            rotators.sort(Comparator.comparingDouble(pos -> pos.m_123331_(controlPos)));

            for (BlockPos rotatorPos : rotators) {
                if (!level.m_46805_(rotatorPos) || !isRotator(level.m_8055_(rotatorPos))) continue;
                Ship turret = resolveRotatorChildShip(level, rotatorPos, parent);
                // Turrets without a transform, or with the parent's id, are skipped and the next
                // rotator is tried.
                if (turret == null || turret.getTransform() == null || (parent != null && turret.getId() == parent.getId())) {
                    continue;
                }
                Vector3d turretForward = shipForward(turret);
                if (!hasHorizontalDirection(turretForward)) continue;
                float turretHeading = headingDegrees(turretForward);
                float referenceHeading = headingDegrees(referenceForward);
                // Example: a turret heading of 170 and a reference heading of -170 give 340, which
                // wraps to -20.
                return Mth.m_14177_(turretHeading - referenceHeading);
            }
            return Float.NaN;
        } catch (Throwable ignored) {
            return Float.NaN;
        }
    }

    /**
     * Drops stale rotator and seat links and, when either is missing, rediscovers them
     * with a throttled scan of nearby chunks.
     */
    private static void reconcileTurretLinks(ServerLevel level, BlockPos controlPos, WeaponHudLinkSavedData links) {
        // Iterates a copy so that unlinking inside the loop does not modify the set being walked.
        // Positions that fail the level check are left linked and untouched.
        for (BlockPos rotatorPos : new HashSet<>(links.getLinkedRotators(controlPos))) {
            if (!level.m_46805_(rotatorPos)) continue;
            BlockEntity be = level.m_7702_(rotatorPos);
            // A block entity with no control tags stays linked. Only one that names a different
            // controller, is gone, or is no longer a rotator gets dropped.
            if (be == null || !isRotator(level.m_8055_(rotatorPos))
                    || (hasExplicitControlBinding(be.getPersistentData())
                    && !matchesControl(be.getPersistentData(), controlPos))) {
                links.unlinkRotator(controlPos, rotatorPos);
            }
        }
        for (BlockPos seatPos : new HashSet<>(links.getLinkedSeats(controlPos))) {
            if (!level.m_46805_(seatPos)) continue;
            BlockEntity seat = level.m_7702_(seatPos);
            if (seat == null || !isControlSeat(level.m_8055_(seatPos))
                    || (hasExplicitControlBinding(seat.getPersistentData())
                    && !matchesControl(seat.getPersistentData(), controlPos))) {
                links.unlinkSeat(controlPos, seatPos);
            }
        }

        // Rediscovery runs only when either list is still empty after pruning.
        boolean needsRotator = links.getLinkedRotators(controlPos).isEmpty();
        boolean needsSeat = links.getLinkedSeats(controlPos).isEmpty();
        if (!needsRotator && !needsSeat) return;

        long gameTime = level.m_46467_();
        long controlKey = controlPos.m_121878_();
        Long lastScan = TURRET_SCAN_COOLDOWN.get(controlKey);
        // Uses the same throttle pattern as buildWeaponLines with a 600-tick interval, and the
        // time is recorded before scanning.
        if (lastScan != null && gameTime - lastScan < TURRET_SCAN_INTERVAL_TICKS) return;
        TURRET_SCAN_COOLDOWN.put(controlKey, gameTime);

        int chunkRadius = 2;
        for (int cx = -chunkRadius; cx <= chunkRadius; cx++) {
            for (int cz = -chunkRadius; cz <= chunkRadius; cz++) {
                BlockPos probe = controlPos.m_7918_(cx * 16, 0, cz * 16);
                if (!level.m_46805_(probe)) continue;
                LevelChunk chunk = level.m_46745_(probe);
                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (be == null || !matchesControl(be.getPersistentData(), controlPos)) continue;
                    BlockPos pos = be.m_58899_();
                    BlockState state = level.m_8055_(pos);
                    // A matching block is linked as a rotator in preference to a seat, and every
                    // match is linked, not only the first.
                    if (needsRotator && isRotator(state)) {
                        links.linkRotator(controlPos, pos);
                    } else if (needsSeat && isControlSeat(state)) {
                        links.linkSeat(controlPos, pos);
                    }
                }
            }
        }
    }

    /**
     * Finds the ship carried by a rotator, other than parent. The candidates are the rotator, one
     * extra offset position and its six neighbours, kept in insertion order without duplicates.
     * First, any candidate block entity whose NBT holds BearingX/Y/Z pointing into a different
     * ship wins. Only if none does are the candidate positions themselves checked for a different
     * ship. Returns null when nothing qualifies.
     */
    private static Ship resolveRotatorChildShip(ServerLevel level, BlockPos rotatorPos, Ship parent) {
        LinkedHashSet<BlockPos> metadataSources = new LinkedHashSet<>();
        metadataSources.add(rotatorPos);
        metadataSources.add(rotatorPos.m_7494_());
        for (Direction direction : Direction.values()) {
            metadataSources.add(rotatorPos.m_121945_(direction));
        }

        for (BlockPos sourcePos : metadataSources) {
            if (!level.m_46805_(sourcePos)) continue;
            BlockEntity source = level.m_7702_(sourcePos);
            if (source == null) continue;
            BlockPos bearingPos = readTaggedPosition(source.getPersistentData(), "BearingX", "BearingY", "BearingZ");
            Ship child = shipOtherThan(level, bearingPos, parent);
            if (child != null) return child;
        }

        for (BlockPos candidate : metadataSources) {
            Ship child = shipOtherThan(level, candidate, parent);
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Returns the ship managing pos unless it has no transform or shares excluded's id; a null
     * excluded accepts any ship.
     */
    private static Ship shipOtherThan(ServerLevel level, BlockPos pos, Ship excluded) {
        if (pos == null) return null;
        Ship ship = ValkyrienSkiesHelper.getLoadedShipManagingPos(level, pos);
        if (ship == null || ship.getTransform() == null) return null;
        return excluded == null || ship.getId() != excluded.getId() ? ship : null;
    }

    /**
     * All three keys must exist. The double values become a block position, and any exception
     * gives null.
     */
    private static BlockPos readTaggedPosition(CompoundTag tag, String xKey, String yKey, String zKey) {
        if (tag == null || !tag.m_128441_(xKey) || !tag.m_128441_(yKey) || !tag.m_128441_(zKey)) return null;
        try {
            return BlockPos.m_274561_(tag.m_128459_(xKey), tag.m_128459_(yKey), tag.m_128459_(zKey));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Starts from the -Z unit vector and rotates it by the ship's ship-to-world rotation. With no
     * ship or no transform, -Z is returned unchanged, which matches the no-parent reference in
     * readRelativeTurretAngle.
     */
    private static Vector3d shipForward(Ship ship) {
        Vector3d forward = new Vector3d(0.0, 0.0, -1.0);
        if (ship != null && ship.getTransform() != null) {
            new Quaterniond(ship.getTransform().getShipToWorldRotation()).transform(forward);
        }
        return forward;
    }

    /**
     * Returns the first facing property's value if the state has it. Otherwise it returns the
     * second facing property's value only when the axis test on it passes, and null in all other
     * cases.
     */
    private static Direction horizontalFacing(BlockState state) {
        if (state == null) return null;
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            return state.m_61143_(BlockStateProperties.f_61374_);
        }
        if (state.m_61138_(BlockStateProperties.f_61372_)) {
            Direction facing = state.m_61143_(BlockStateProperties.f_61372_);
            return facing.m_122434_().m_122479_() ? facing : null;
        }
        return null;
    }

    private static boolean isRotator(BlockState state) {
        ResourceLocation id = state == null ? null : ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return ROTATOR.equals(id) || VERTICAL_ROTATOR.equals(id);
    }

    private static boolean isControlSeat(BlockState state) {
        ResourceLocation id = state == null ? null : ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return CONTROL_SEAT.equals(id);
    }

    /**
     * Rejects vectors whose horizontal length is below 1e-4 (squared length under 1e-8), such as a
     * forward vector pointing almost straight up.
     */
    private static boolean hasHorizontalDirection(Vector3d vector) {
        return vector != null && vector.x * vector.x + vector.z * vector.z >= 1.0E-8;
    }

    /**
     * Heading in degrees with -Z as 0: (0,0,-1) gives atan2(0, 1) = 0, (1,0,0) gives atan2(1, 0) =
     * 90, and (0,0,1) gives 180.
     */
    private static float headingDegrees(Vector3d forward) {
        return (float) Math.toDegrees(Math.atan2(forward.x, -forward.z));
    }

    /**
     * Walks a copy of every weapon linked to the controller on any channel and removes links whose
     * block entity is gone, whose block id has no label, or whose NBT names another controller.
     * Surviving links are registered again under the channel the weapon's NBT reports now. Unlike
     * reconcileTurretLinks, no positions are skipped, so an absent block entity always unlinks.
     */
    private static void reconcileLinks(ServerLevel level, BlockPos controlPos, WeaponHudLinkSavedData linksData) {
        Set<BlockPos> known = new HashSet<>(linksData.getLinkedWeaponsAnyChannel(controlPos));
        for (BlockPos weaponPos : known) {
            BlockEntity be = level.m_7702_(weaponPos);
            if (be == null) {
                // Weapon removed/destroyed: auto-unlink immediately.
                linksData.unlinkWeapon(controlPos, weaponPos);
                continue;
            }

            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(weaponPos).m_60734_());
            if (id == null || !hasAbbrev(id)) {
                linksData.unlinkWeapon(controlPos, weaponPos);
                continue;
            }

            CompoundTag tag = be.getPersistentData();
            // If a weapon explicitly belongs to another controller, drop the stale link.
            if (hasExplicitControlBinding(tag) && !matchesControl(tag, controlPos)) {
                linksData.unlinkWeapon(controlPos, weaponPos);
                continue;
            }

            // Keep persistent channel relation in sync with weapon-side channel value.
            int liveChannel = readWeaponChannel(tag);
            linksData.linkWeapon(controlPos, liveChannel, weaponPos);
        }
    }

    /**
     * True when any of the three key forms that matchesControl reads is present. False means the
     * weapon is unbound, not bound elsewhere.
     */
    private static boolean hasExplicitControlBinding(CompoundTag tag) {
        return tag.m_128441_("WeaponControlPos")
                || tag.m_128441_("ControlPos")
                || (tag.m_128441_("ControlX") && tag.m_128441_("ControlY") && tag.m_128441_("ControlZ"));
    }

    /**
     * Lowercase cooldown takes precedence over Cooldown, and the value is in ticks divided by 20.
     * Example: 30 gives "BCN WAIT 1.5s", while 1 gives 0.05 s, which shows RDY, as do missing or
     * negative values.
     */
    private static String formatCooldownLine(String abbr, CompoundTag tag) {
        double rem = 0.0;
        if (tag.m_128441_("cooldown")) {
            rem = tag.m_128459_("cooldown");
        } else if (tag.m_128441_("Cooldown")) {
            rem = tag.m_128459_("Cooldown");
        }
        double sec = rem / 20.0;
        if (sec <= 0.05) return abbr + " RDY";
        return String.format(Locale.ROOT, "%s WAIT %.1fs", abbr, sec);
    }

    /**
     * Picks the ammo source by block path. Ordinance cores report their payload, machine guns read
     * Ammo and AmmoSize, and autocannons sum adjacent drums. Other blocks with an Ammo tag use
     * that tag, cap-1 munitions show as loaded, and the rest count inventory items. max starts
     * from AMMO_CAP_OVERRIDE, or -1 when no cap is listed.
     */
    private static String formatAmmoLine(ServerLevel level, BlockEntity be, ResourceLocation id, String abbr) {
        int max = AMMO_CAP_OVERRIDE.getOrDefault(id, -1);

        // Matched by path alone, in any namespace. A core always reads 1/1 RDY, with a payload
        // suffix when a known head sits next to it.
        if ("ordinance_core".equals(id.m_135815_())) {
            String payload = detectOrdinancePayload(level, be.m_58899_());
            String coreLabel = payload == null ? "CORE" : ("CORE-" + payload);
            return coreLabel + " 1/1 RDY";
        }

        String path = id.m_135815_();

        // Machine gun family: read ammo from the block entity's NBT.
        if (path.contains("machine_gun") || path.equals("light_machine_gun") || path.equals("heavy_machine_gun")) {
            CompoundTag t = be.getPersistentData();
            // A heavy MG in grenade mode is shown with the HMG-G label and no ammo count.
            if ("heavy_machine_gun".equals(path) && isGrenadeMode(t)) {
                return "HMG-G RDY";
            }

            int cur = readInt(t, "Ammo");
            int size = readInt(t, "AmmoSize");
            // A positive AmmoSize tag replaces the table cap. If neither exists, max becomes 0 and
            // ammoString prints only RDY.
            if (size > 0) max = size;
            if (max < 0) max = 0;
            return ammoString(abbr, cur, max);
        }

        // Direct autocannon barrel variants read ammunition from nearby autocannon drums.
        if (path.equals("light_autocannon")
                || path.equals("rotary_auto_cannon")
                || path.equals("autocannon")
                || path.equals("double_autocannon_slab_wing")
                || path.equals("vertical_double_autocannon_slab_wing")) {
            // Only the autocannon path draws from large drums; the other four want small ones.
            boolean wantSmall = !path.equals("autocannon");
            int cur = readAutocannonFromDrum(level, be.m_58899_(), wantSmall);
            // These fallback caps apply only when the table has no entry for the id.
            if (max < 0) max = wantSmall ? 200 : 75;
            return ammoString(abbr, cur, max);
        }

        CompoundTag t = be.getPersistentData();
        // Example: a rocket_pod with Ammo 12 is clamped to its cap of 9 and shows "RKT-AT 9/9
        // RDY". With no cap, the raw count is shown as "abbr 12 RDY".
        if (t.m_128441_("Ammo")) {
            int cur = readInt(t, "Ammo");
            if (max < 0) max = AMMO_CAP_OVERRIDE.getOrDefault(id, -1);
            if (max <= 0) return abbr + " " + cur + " RDY";
            if (cur > max) cur = max;
            return ammoString(abbr, cur, max);
        }

        // Single-round munitions always show as loaded.
        if (max == 1) {
            return abbr + " 1/1 RDY";
        }

        // Inventory-based fallback.
        int cur = countItems(be);
        if (max < 0) max = maxFromInventory(be);
        if (max <= 0) {
            return abbr + " RDY";
        }
        if (cur > max) cur = max;
        return ammoString(abbr, cur, max);
    }

    /**
     * Sums ammo from all autocannon drums face-adjacent to the autocannon barrel,
     * filtering by ammo type: small barrels read small drums, large barrels read large drums.
     * Returns the total combined ammo across all matching adjacent drums.
     */
    private static int readAutocannonFromDrum(ServerLevel level, BlockPos cannonPos, boolean wantSmall) {
        // AmmoType is matched case-insensitively by substring. A drum without the tag, or with
        // neither word, adds nothing, and one whose type contains both words counts for either
        // barrel.
        int total = 0;
        for (Direction d : Direction.values()) {
            BlockPos p = cannonPos.m_121945_(d);
            BlockState st = level.m_8055_(p);
            ResourceLocation bid = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
            if (bid == null || !bid.equals(AUTOCANNON_DRUM)) continue;
            BlockEntity drum = level.m_7702_(p);
            if (drum == null) continue;
            CompoundTag t = drum.getPersistentData();
            String ammoType = t.m_128441_("AmmoType") ? t.m_128461_("AmmoType") : "";
            String at = ammoType.toLowerCase(Locale.ROOT);
            boolean isSmall = at.contains("small");
            boolean isLarge = at.contains("large");
            // When wantSmall is true, only isSmall matters; when it is false, only isLarge
            // matters.
            if ((!wantSmall || isSmall) && (wantSmall || isLarge)) total += readInt(t, "Ammo");
        }
        return total;
    }

    /**
     * Tries the head in the core's launch direction first, so a head there wins over other
     * neighbours. The fallback walks all six faces in Direction order and returns the first
     * recognised head, or null.
     */
    private static String detectOrdinancePayload(ServerLevel level, BlockPos corePos) {
        // Check the block in the core's launch direction first.
        BlockState coreState = level.m_8055_(corePos);
        Direction launchDir = getOrdinanceLaunchDirection(coreState);
        if (launchDir != null) {
            BlockPos headPos = corePos.m_121945_(launchDir);
            ResourceLocation headId = ForgeRegistries.BLOCKS.getKey(level.m_8055_(headPos).m_60734_());
            String direct = detectOrdinanceHeadId(level, corePos, headPos, headId, launchDir);
            if (direct != null) return direct;
        }

        // Fallback: check every adjacent block.
        for (Direction d : Direction.values()) {
            BlockPos p = corePos.m_121945_(d);
            ResourceLocation bid = ForgeRegistries.BLOCKS.getKey(level.m_8055_(p).m_60734_());
            String detected = detectOrdinanceHeadId(level, corePos, p, bid, d);
            if (detected != null) return detected;
        }
        return null;
    }

    private static String detectOrdinanceHeadId(ServerLevel level, BlockPos corePos, BlockPos headPos,
                                                ResourceLocation bid, Direction headDirection) {
        // wariumtactics heads are checked first; after that, any namespace other than
        // crusty_chunks gives null.
        if (bid == null) return null;
        if ("wariumtactics".equals(bid.m_135827_())) {
            String path = bid.m_135815_();
            if ("ordinance_heavy_strike_warhead_block".equals(path)) return "TOW";
            if ("ordinance_mine_cluster_warhead_block".equals(path)) return "MCL";
            if ("tv_ordinance_nose_warhead_block".equals(path)) {
                // The block behind the core selects the TV variant.
                ResourceLocation rearId = ForgeRegistries.BLOCKS.getKey(
                        level.m_8055_(corePos.m_121945_(headDirection.m_122424_())).m_60734_());
                // Example: a thruster on the far side of the core gives TV-M, fins give TV-B, and
                // anything else gives plain TV.
                if (rearId != null && "crusty_chunks".equals(rearId.m_135827_())) {
                    if ("ordinance_thruster".equals(rearId.m_135815_())) return "TV-M";
                    if ("ordinance_fins".equals(rearId.m_135815_())) return "TV-B";
                }
                return "TV";
            }
        }
        if (!"crusty_chunks".equals(bid.m_135827_())) return null;
        String path = bid.m_135815_();
        if ("ordinance_sarh_seeker".equals(path)) return "SARH";
        if ("ordinance_ir_seeker_head".equals(path)) return "IR";
        if ("ordinance_heavy_warhead".equals(path)) return "HE";
        if ("ordinance_incendiary_warhead".equals(path)) return "FIR";
        if ("ordinance_kinetic_head".equals(path)) return "KIN";
        if ("ordinance_cluster_warhead".equals(path)) return "CLU";
        return null;
    }

    /**
     * Needs both the attach-face property and the facing property. FLOOR launches up, CEILING
     * launches down, and a wall mount uses the facing value.
     */
    private static Direction getOrdinanceLaunchDirection(BlockState coreState) {
        if (coreState == null) return null;
        if (coreState.m_61138_(BlockStateProperties.f_61376_) && coreState.m_61138_(BlockStateProperties.f_61374_)) {
            AttachFace face = coreState.m_61143_(BlockStateProperties.f_61376_);
            Direction horiz = coreState.m_61143_(BlockStateProperties.f_61374_);
            if (face == AttachFace.FLOOR) return Direction.UP;
            if (face == AttachFace.CEILING) return Direction.DOWN;
            return horiz;
        }
        return null;
    }

    /**
     * Checks run in a fixed order and the first key present decides: the shell keys, then the
     * boolean GrenadeMode keys, then the int Mode keys (only 1 means grenade), then the FireMode
     * string. Example: Mode 2 returns false even if a later grenade key is true.
     */
    private static boolean isGrenadeMode(CompoundTag tag) {
        // Any grenade shell key means grenade mode.
        if (tag.m_128441_("GrenadeShellHE") || tag.m_128441_("GrenadeShellLastFireTick")) {
            return true;
        }

        // Try common boolean keys first.
        if (tag.m_128441_("GrenadeMode")) return tag.m_128471_("GrenadeMode");
        if (tag.m_128441_("grenadeMode")) return tag.m_128471_("grenadeMode");

        // Try common int keys.
        if (tag.m_128441_("Mode")) return tag.m_128451_("Mode") == 1;
        if (tag.m_128441_("mode")) return tag.m_128451_("mode") == 1;

        // Try string keys.
        if (tag.m_128441_("FireMode")) {
            String s = tag.m_128461_("FireMode");
            return s.toLowerCase(Locale.ROOT).contains("grenade");
        }

        // As a last resort, look for any boolean key containing "grenade".
        for (String k : tag.m_128431_()) {
            String lk = k.toLowerCase(Locale.ROOT);
            if (!lk.contains("grenade")) continue;
            try {
                if (tag.m_128471_(k)) return true;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Sums stack sizes over every slot and skips empty stacks; a block entity without an item
     * handler counts 0.
     */
    private static int countItems(BlockEntity be) {
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .map(handler -> {
                    int c = 0;
                    for (int i = 0; i < handler.getSlots(); i++) {
                        ItemStack s = handler.getStackInSlot(i);
                        if (!s.m_41619_()) c += s.m_41613_();
                    }
                    return c;
                })
                .orElse(0);
    }

    /**
     * Capacity is the sum of per-slot limits and does not depend on the items held.
     */
    private static int maxFromInventory(BlockEntity be) {
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .map((IItemHandler handler) -> {
                    int cap = 0;
                    for (int i = 0; i < handler.getSlots(); i++) {
                        cap += handler.getSlotLimit(i);
                    }
                    return cap;
                })
                .orElse(0);
    }

    /**
     * Floors the numeric value, so 12.9 gives 12 and -0.5 gives -1. Missing keys or read failures
     * give 0.
     */
    private static int readInt(CompoundTag tag, String key) {
        try {
            if (!tag.m_128441_(key)) return 0;
            return (int) Math.floor(tag.m_128459_(key));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Channel takes precedence over WeaponChannel. Values are floored and then clamped to 0
     * through 9, so 12.7 becomes 9 and -3 becomes 0; read failures leave 0.
     */
    private static int readWeaponChannel(CompoundTag tag) {
        int ch = 0;
        try {
            if (tag.m_128441_("Channel")) {
                ch = (int) Math.floor(tag.m_128459_("Channel"));
            } else if (tag.m_128441_("WeaponChannel")) {
                ch = (int) Math.floor(tag.m_128459_("WeaponChannel"));
            }
        } catch (Throwable ignored) {}
        if (ch < 0) return 0;
        if (ch > 9) return 9;
        return ch;
    }

    /**
     * Examples: ("MG", 150, 200) gives "MG 150/200 RDY", ("MG", 0, 200) gives "MG 0/200 EMPTY",
     * and a max of 0 or less gives "MG RDY".
     */
    private static String ammoString(String abbr, int cur, int max) {
        if (max <= 0) return abbr + " RDY";
        if (cur <= 0) return abbr + " 0/" + max + " EMPTY";
        return abbr + " " + cur + "/" + max + " RDY";
    }

    /**
     * Key forms are tried in priority order and the first one present decides, so a
     * WeaponControlPos naming another block gives false even if ControlPos matches. The first two
     * forms hold packed long positions; the third floors three doubles, so a ControlX of 10.8
     * compares as 10.
     */
    private static boolean matchesControl(CompoundTag tag, BlockPos control) {
        if (tag.m_128441_("WeaponControlPos")) {
            return BlockPos.m_122022_(tag.m_128454_("WeaponControlPos")).equals(control);
        }
        if (tag.m_128441_("ControlPos")) {
            return BlockPos.m_122022_(tag.m_128454_("ControlPos")).equals(control);
        }
        if (tag.m_128441_("ControlX") && tag.m_128441_("ControlY") && tag.m_128441_("ControlZ")) {
            int cx = (int) Math.floor(tag.m_128459_("ControlX"));
            int cy = (int) Math.floor(tag.m_128459_("ControlY"));
            int cz = (int) Math.floor(tag.m_128459_("ControlZ"));
            return cx == control.m_123341_() && cy == control.m_123342_() && cz == control.m_123343_();
        }
        return false;
    }

    /**
     * Tries a floored numeric read first and falls back to an int read if that throws. A null tag,
     * a null key or a missing key gives 0.
     */
    private static int safeInt(CompoundTag tag, String key) {
        if (tag == null || key == null || !tag.m_128441_(key)) return 0;
        try {
            return (int) Math.floor(tag.m_128459_(key));
        } catch (Throwable ignored) {
            try {
                return tag.m_128451_(key);
            } catch (Throwable ignored2) {
                return 0;
            }
        }
    }

}

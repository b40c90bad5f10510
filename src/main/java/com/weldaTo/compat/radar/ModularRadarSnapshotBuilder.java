/*
 * Turns radar blocks into snapshots of their own position, heading, range and detected targets.
 * The two radar kinds are told apart by their registry ids. Radar settings are read from the radar
 * block entity's persistent data, and target slots from the control block that the radar names.
 * The remember methods store, per control block, where its radar was last seen and on which tick.
 * The ForControl builders trust that entry for 100 ticks, rebuild from the world and drop the
 * entry if it no longer checks out. tickMountedRadarLocks prunes both caches every other tick and,
 * for radars on ships, writes the selected target slot back onto the centre of a tracked ship,
 * which readTargets then reports.
 */
package com.weldaTo.compat.radar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3dc;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

/**
 * Static-only helper; all shared state lives in the concurrent maps below, keyed per dimension and
 * control position.
 */
public final class ModularRadarSnapshotBuilder {
    private ModularRadarSnapshotBuilder() {}

    private static final ResourceLocation VW_MODULAR_CORE =
            new ResourceLocation("valkyrien_warium", "modular_radar_core");
    private static final ResourceLocation CC_MODULAR_CORE =
            new ResourceLocation("crusty_chunks", "modular_radar_core");
    private static final ResourceLocation VW_SMALL_RADAR =
            new ResourceLocation("valkyrien_warium", "small_radar");
    private static final ResourceLocation CC_SMALL_RADAR =
            new ResourceLocation("crusty_chunks", "small_radar");

    private static final int MAX_SCAN_SLOTS = 64;
    private static final double DEFAULT_RANGE_PER_SIZE = 2000.0D;
    public static final double SMALL_RADAR_RANGE = 2000.0D;
    /**
     * Keyed by cacheKey of the control block; each maps to the radar last seen linked to it and
     * the tick it was recorded.
     */
    private static final Map<String, CachedRadarPos> SMALL_RADAR_BY_CONTROL = new ConcurrentHashMap<>();
    private static final Map<String, CachedRadarPos> MODULAR_RADAR_BY_CONTROL = new ConcurrentHashMap<>();

    /**
     * Keyed as "<dimension>:<control key>:<slot>" and holding the ship id that slot is locked
     * onto, so a selected target keeps following the same ship between refreshes.
     */
    private static final Map<String, Long> LOCKED_TARGET_SHIP_BY_SLOT = new ConcurrentHashMap<>();
    /**
     * Freshness window for both radar caches, not only the small one: an entry recorded at tick
     * 1000 is still used at 1100 and is stale from 1101.
     */
    private static final long SMALL_RADAR_CACHE_TTL_TICKS = 100L;
    /**
     * Maximum distance, in blocks, from a stored target point to a ship's bounding box for that
     * ship to be picked or kept as the tracked target.
     */
    private static final double TARGET_RESOLVE_RADIUS = 128.0D;

    /**
     * Matches the block's registry id against either namespace's modular core id; any other block,
     * or a null state, gives false.
     */
    public static boolean isModularRadarCore(BlockState state) {
        if (state == null) return false;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return VW_MODULAR_CORE.equals(id) || CC_MODULAR_CORE.equals(id);
    }

    public static boolean isSmallRadar(BlockState state) {
        if (state == null) return false;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return VW_SMALL_RADAR.equals(id) || CC_SMALL_RADAR.equals(id);
    }

    /**
     * Slot 0 means no override, so the control block's stored SelectedTarget decides which target
     * is flagged active.
     */
    public static ModularRadarSnapshot build(ServerLevel level, BlockPos radarPos) {
        return build(level, radarPos, 0);
    }

    /**
     * Records or refreshes the cache entry only when the radar's chunk is available, it has a
     * block entity and its data names a control position; otherwise the existing entry is left to
     * age out.
     */
    public static void rememberModularRadarIfLinked(ServerLevel level, BlockPos radarPos, BlockState radarState) {
        if (level == null || radarPos == null || radarState == null || !isModularRadarCore(radarState)) return;
        if (!level.m_46749_(radarPos)) return;
        BlockEntity radarBe = level.m_7702_(radarPos);
        if (radarBe == null) return;
        CompoundTag radarTag = radarBe.getPersistentData();
        BlockPos controlPos = readControlPos(radarTag);
        if (controlPos == null) return;
        // Putting again overwrites the previous radar for this control and resets its lastSeenTick
        // to now.
        MODULAR_RADAR_BY_CONTROL.put(
                cacheKey(level, controlPos),
                new CachedRadarPos(radarPos.m_7949_(), level.m_46467_())
        );
    }

    /**
     * Returns an empty snapshot unless a fresh cache entry exists and the radar there still names
     * this control block and builds a valid snapshot.
     */
    public static ModularRadarSnapshot buildModularRadarForControl(ServerLevel level, BlockPos controlPos, int selectedSlot) {
        if (level == null || controlPos == null) {
            return ModularRadarSnapshot.empty(controlPos);
        }

        CachedRadarPos cached = MODULAR_RADAR_BY_CONTROL.get(cacheKey(level, controlPos));
        // Staleness uses the same rule as every other cache read: now minus lastSeenTick must not
        // exceed 100.
        if (cached == null || level.m_46467_() - cached.lastSeenTick > SMALL_RADAR_CACHE_TTL_TICKS) {
            return ModularRadarSnapshot.empty(controlPos);
        }

        ModularRadarSnapshot exact = build(level, cached.radarPos, selectedSlot);
        // The two-argument remove deletes only if the entry is still this exact cached value, so a
        // newer entry put by the remember method in the meantime survives.
        if (relinkedAway(level, cached.radarPos, controlPos) || !exact.validRadar()) {
            MODULAR_RADAR_BY_CONTROL.remove(cacheKey(level, controlPos), cached);
            return ModularRadarSnapshot.empty(controlPos);
        }
        return exact;
    }

    /**
     * True only when a fresh entry exists for the control, the radar at radarPos is not now linked
     * elsewhere, and the cached position is that radar.
     */
    public static boolean isCachedModularRadarForControl(ServerLevel level, BlockPos controlPos, BlockPos radarPos) {
        if (level == null || controlPos == null || radarPos == null) return false;
        CachedRadarPos cached = MODULAR_RADAR_BY_CONTROL.get(cacheKey(level, controlPos));
        if (cached == null || level.m_46467_() - cached.lastSeenTick > SMALL_RADAR_CACHE_TTL_TICKS) {
            return false;
        }
        if (relinkedAway(level, radarPos, controlPos)) return false;
        return cached.radarPos.equals(radarPos);
    }

    // True when the loaded radar now names another control block than the one it was cached for.
    private static boolean relinkedAway(ServerLevel level, BlockPos radarPos, BlockPos controlPos) {
        BlockEntity radarBe = level.m_46749_(radarPos) ? level.m_7702_(radarPos) : null;
        return radarBe != null && !controlPos.equals(readControlPos(radarBe.getPersistentData()));
    }

    /**
     * Reads Functional and Size from the radar's data, derives range, and collects targets from
     * the linked control block only when the radar can see anything.
     */
    public static ModularRadarSnapshot build(ServerLevel level, BlockPos radarPos, int selectedSlot) {
        if (level == null || radarPos == null || !level.m_46749_(radarPos)) {
            return ModularRadarSnapshot.empty(radarPos);
        }

        BlockState radarState = level.m_8055_(radarPos);
        if (!isModularRadarCore(radarState)) {
            return ModularRadarSnapshot.empty(radarPos);
        }

        BlockEntity radarBe = level.m_7702_(radarPos);
        if (radarBe == null) {
            // Block present but no block entity: reported as a valid but non-functional radar at
            // the block centre, with forward (0, -1) and no targets.
            return new ModularRadarSnapshot(
                    radarPos, true, false, 0, 0.0D,
                    radarPos.m_123341_() + 0.5D, radarPos.m_123342_() + 0.5D, radarPos.m_123343_() + 0.5D,
                    0.0D, -1.0D, List.of()
            );
        }

        CompoundTag radarTag = radarBe.getPersistentData();
        boolean functional = safeBool(radarTag, "Functional");
        // Size is rounded then held to 0..6; for example, 3.4 gives 3 and 7.8 gives 8, then 6.
        // Range is size times 2000 when functional, so 3 gives 6000 and 6 gives 12000 blocks, and
        // a non-functional radar has range 0.
        int size = clamp((int) Math.round(safeDouble(radarTag, "Size")), 0, 6);
        double range = functional ? size * DEFAULT_RANGE_PER_SIZE : 0.0D;

        Vec3 radarWorld = worldPosForRadar(level, radarPos);
        Vec3 forward = worldForward(level, radarPos, radarState);
        Vec3 radarVelocity = shipVelocityAt(level, radarPos);

        BlockPos controlPos = readControlPos(radarTag);
        List<RadarTargetSnapshot> targets = List.of();
        // Targets need a functional radar, positive range, a stored control position and that
        // position's chunk being available; any failure leaves the empty list.
        if (functional && range > 0.0D && controlPos != null && level.m_46749_(controlPos)) {
            BlockEntity controlBe = level.m_7702_(controlPos);
            if (controlBe != null) {
                targets = readTargets(controlBe.getPersistentData(), radarWorld, radarVelocity, selectedSlot);
            }
        }

        return new ModularRadarSnapshot(
                radarPos, true, functional, size, range,
                radarWorld.f_82479_, radarWorld.f_82480_, radarWorld.f_82481_,
                forward.f_82479_, forward.f_82481_,
                targets
        );
    }

    /**
     * Same recording rule as the modular variant, but only for small radar blocks and into the
     * small-radar map.
     */
    public static void rememberSmallRadarIfLinked(ServerLevel level, BlockPos radarPos, BlockState radarState) {
        if (level == null || radarPos == null || radarState == null || !isSmallRadar(radarState)) return;
        if (!level.m_46749_(radarPos)) return;
        BlockEntity radarBe = level.m_7702_(radarPos);
        if (radarBe == null) return;
        CompoundTag radarTag = radarBe.getPersistentData();
        BlockPos controlPos = readControlPos(radarTag);
        if (controlPos == null) return;
        String key = cacheKey(level, controlPos);
        SMALL_RADAR_BY_CONTROL.put(key, new CachedRadarPos(radarPos.m_7949_(), level.m_46467_()));
    }



    /**
     * Runs the ship-lock refresh for both caches; entries from other dimensions are skipped inside
     * the refresh.
     */
    public static void tickMountedRadarLocks(ServerLevel level) {
        if (level == null) return;
        // Odd game ticks return early, so the work happens on every second tick.
        if ((level.m_46467_() & 1L) != 0L) return;
        refreshMountedRadarMap(level, SMALL_RADAR_BY_CONTROL);
        refreshMountedRadarMap(level, MODULAR_RADAR_BY_CONTROL);
    }

    /**
     * Returns at most two positions, small radar first then modular, each only if its entry is
     * still within the 100-tick window.
     */
    public static List<BlockPos> cachedRadarsForControl(ServerLevel level, BlockPos controlPos) {
        if (level == null || controlPos == null) return List.of();
        String key = cacheKey(level, controlPos);
        long now = level.m_46467_();

        List<BlockPos> out = new ArrayList<>(2);
        addFreshCachedPosition(out, SMALL_RADAR_BY_CONTROL.get(key), now);
        addFreshCachedPosition(out, MODULAR_RADAR_BY_CONTROL.get(key), now);
        return List.copyOf(out);
    }



    public static ModularRadarSnapshot buildSmallRadarForControl(ServerLevel level, BlockPos controlPos, int selectedSlot) {
        return buildSmallRadarForControl(level, controlPos, selectedSlot, null);
    }

    /**
     * Like the modular ForControl builder, but link checking is delegated to buildSmallRadar
     * through expectedControlPos; the viewer argument is not read here.
     */
    public static ModularRadarSnapshot buildSmallRadarForControl(ServerLevel level, BlockPos controlPos, int selectedSlot, Entity viewer) {
        if (level == null || controlPos == null) {
            return ModularRadarSnapshot.empty(controlPos);
        }

        CachedRadarPos cached = SMALL_RADAR_BY_CONTROL.get(cacheKey(level, controlPos));
        if (cached == null || level.m_46467_() - cached.lastSeenTick > SMALL_RADAR_CACHE_TTL_TICKS) {
            return ModularRadarSnapshot.empty(controlPos);
        }

        // Passing controlPos makes buildSmallRadar return an empty snapshot if the radar now names
        // a different control block, which then evicts the entry below.
        ModularRadarSnapshot exact = buildSmallRadar(level, cached.radarPos, controlPos, selectedSlot);
        if (!exact.validRadar()) {
            SMALL_RADAR_BY_CONTROL.remove(cacheKey(level, controlPos), cached);
            return ModularRadarSnapshot.empty(controlPos);
        }
        return exact;
    }


    /**
     * Unlike the modular build, a missing block entity, a missing control link or a link to a
     * control other than expectedControlPos (when given) all yield an empty snapshot; size is
     * always reported as 1.
     */
    public static ModularRadarSnapshot buildSmallRadar(ServerLevel level, BlockPos radarPos, BlockPos expectedControlPos, int selectedSlot) {
        if (level == null || radarPos == null || !level.m_46749_(radarPos)) {
            return ModularRadarSnapshot.empty(radarPos);
        }

        BlockState radarState = level.m_8055_(radarPos);
        if (!isSmallRadar(radarState)) {
            return ModularRadarSnapshot.empty(radarPos);
        }

        BlockEntity radarBe = level.m_7702_(radarPos);
        if (radarBe == null) {
            return ModularRadarSnapshot.empty(radarPos);
        }

        CompoundTag radarTag = radarBe.getPersistentData();
        // Functional here is derived from FOV and Range in the radar data, not from a Functional
        // flag.
        boolean functional = smallRadarFunctional(radarTag);
        double range = functional ? smallRadarRange(radarTag) : 0.0D;

        BlockPos controlPos = readControlPos(radarTag);
        if (controlPos == null) {
            return ModularRadarSnapshot.empty(radarPos);
        }
        if (expectedControlPos != null && !expectedControlPos.equals(controlPos)) {
            return ModularRadarSnapshot.empty(radarPos);
        }

        Vec3 radarWorld = worldPosForRadar(level, radarPos);
        Vec3 forward = worldForward(level, radarPos, radarState);
        Vec3 radarVelocity = shipVelocityAt(level, radarPos);

        List<RadarTargetSnapshot> targets = List.of();
        if (functional && range > 0.0D && level.m_46749_(controlPos)) {
            BlockEntity controlBe = level.m_7702_(controlPos);
            if (controlBe != null) {
                targets = readTargets(controlBe.getPersistentData(), radarWorld, radarVelocity, selectedSlot);
            }
        }

        return new ModularRadarSnapshot(
                radarPos, true, functional, 1, range,
                radarWorld.f_82479_, radarWorld.f_82480_, radarWorld.f_82481_,
                forward.f_82479_, forward.f_82481_,
                targets
        );
    }

    /**
     * Walks slots 1 through the reported Targets count (held to 0..64) and keeps only confirmed
     * slots with finite coordinates. Each kept target gets world position, offset from the radar,
     * distance, relative speed and closing speed, and the list is ordered nearest first.
     */
    private static List<RadarTargetSnapshot> readTargets(CompoundTag controlTag, Vec3 radarWorld, Vec3 radarVelocity, int selectedSlot) {
        if (controlTag == null) return List.of();
        int targetsReported = clamp((int) Math.round(safeDouble(controlTag, "Targets")), 0, MAX_SCAN_SLOTS);
        if (targetsReported <= 0) return List.of();

        // A positive selectedSlot from the caller wins; otherwise the stored SelectedTarget is
        // used, and 0 flags no target active.
        int activeSlot = selectedSlot > 0 ? selectedSlot
                : clamp((int) Math.round(safeDouble(controlTag, "SelectedTarget")), 0, MAX_SCAN_SLOTS);

        List<RadarTargetSnapshot> out = new ArrayList<>();
        for (int slot = 1; slot <= targetsReported && out.size() < MAX_SCAN_SLOTS; slot++) {
            double confirmation = readSlotDouble(controlTag, "TargetConfirmation", slot, 0.0D);
            if (confirmation <= 0.0D) continue;

            double x = readSlotDouble(controlTag, "TargetX", slot, Double.NaN);
            double y = readSlotDouble(controlTag, "TargetY", slot, Double.NaN);
            double z = readSlotDouble(controlTag, "TargetZ", slot, Double.NaN);
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) continue;

            // Stored coordinates are block corners; adding 0.5 per axis moves each target to its
            // block centre before measuring.
            Vec3 targetWorld = new Vec3(x + 0.5D, y + 0.5D, z + 0.5D);
            Vec3 rel = targetWorld.m_82546_(radarWorld);
            double distance = rel.m_82553_();
            // A target practically on top of the radar is dropped, which also avoids normalising a
            // zero-length offset below.
            if (distance <= 0.001D) continue;

            // Stored motion is per tick; convert to per second.
            double tvx = readSlotDouble(controlTag, "TMX", slot, 0.0D) * 20.0D;
            double tvy = readSlotDouble(controlTag, "TMY", slot, 0.0D) * 20.0D;
            double tvz = readSlotDouble(controlTag, "TMZ", slot, 0.0D) * 20.0D;
            Vec3 relativeVelocity = new Vec3(tvx - radarVelocity.f_82479_, tvy - radarVelocity.f_82480_, tvz - radarVelocity.f_82481_);
            double relativeSpeed = relativeVelocity.m_82553_();
            // Closing speed is the relative velocity projected on the radar-to-target direction,
            // negated so approach is positive. Example: target 100 blocks east moving west at 0.5
            // per tick, radar still: velocity (-10, 0, 0) per second, direction (1, 0, 0), closing
            // speed 10.
            double closingSpeed = -relativeVelocity.m_82526_(rel.m_82541_());

            out.add(new RadarTargetSnapshot(
                    slot,
                    targetWorld.f_82479_, targetWorld.f_82480_, targetWorld.f_82481_,
                    rel.f_82479_, rel.f_82480_, rel.f_82481_,
                    distance, relativeSpeed, closingSpeed,
                    confirmation, slot == activeSlot
            ));
        }
        // Ordering by distance means list order does not follow slot numbers; the slot is kept in
        // each snapshot instead.
        out.sort(Comparator.comparingDouble(RadarTargetSnapshot::distance));
        return out;
    }


    /**
     * Missing FOV counts as 90 and missing Range as 2000, so a small radar with neither key is
     * functional; a zero or negative value of either turns it off.
     */
    private static boolean smallRadarFunctional(CompoundTag tag) {
        return smallRadarFov(tag) > 0.0D && smallRadarRange(tag) > 0.0D;
    }

    private static double smallRadarFov(CompoundTag tag) {
        if (tag == null || !tag.m_128441_("FOV")) return 90.0D;
        return safeDouble(tag, "FOV");
    }

    /**
     * A stored Range that is non-finite or not positive gives 0, which marks the radar
     * non-functional rather than falling back to the default.
     */
    private static double smallRadarRange(CompoundTag tag) {
        if (tag == null || !tag.m_128441_("Range")) return SMALL_RADAR_RANGE;
        double range = safeDouble(tag, "Range");
        if (!Double.isFinite(range) || range <= 0.0D) return 0.0D;
        return range;
    }

    /**
     * All three of ControlX, ControlY and ControlZ must be present or no link exists; each is read
     * as a double and rounded, so 12.6 becomes 13.
     */
    private static BlockPos readControlPos(CompoundTag tag) {
        if (tag == null) return null;
        if (!tag.m_128441_("ControlX") || !tag.m_128441_("ControlY") || !tag.m_128441_("ControlZ")) return null;
        int x = (int) Math.round(tag.m_128459_("ControlX"));
        int y = (int) Math.round(tag.m_128459_("ControlY"));
        int z = (int) Math.round(tag.m_128459_("ControlZ"));
        return new BlockPos(x, y, z);
    }

    /**
     * Block centre in local coordinates, or, when a loaded ship manages that position, the same
     * point carried through the ship's ship-to-world transform.
     */
    private static Vec3 worldPosForRadar(ServerLevel level, BlockPos pos) {
        LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
        Vec3 local = Vec3.m_82512_(pos);
        if (ship == null) return local;
        return VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(local)));
    }

    /**
     * Heading comes from the block's facing, rotated by the ship if there is one, then flattened
     * onto the horizontal plane and normalised; callers only use its x and z.
     */
    private static Vec3 worldForward(ServerLevel level, BlockPos pos, BlockState state) {
        Direction facing = readFacing(state);
        Vec3 localForward = Vec3.m_82528_(facing.m_122436_());
        LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
        Vec3 out = ship == null ? localForward :
                VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformDirection(VectorConversionsMCKt.toJOML(localForward)));
        Vec3 flat = new Vec3(out.f_82479_, 0.0D, out.f_82481_);
        // When the rotated facing points almost straight up or down, the flattened vector has no
        // usable length, so north (0, 0, -1) is used.
        if (flat.m_82556_() < 1.0E-6D) return new Vec3(0.0D, 0.0D, -1.0D);
        return flat.m_82541_();
    }

    /**
     * Looks for a property literally named "facing" of direction type; blocks without one, or if
     * reading it throws, are treated as facing north.
     */
    private static Direction readFacing(BlockState state) {
        for (Property<?> property : state.m_61147_()) {
            if (!"facing".equals(property.m_61708_())) continue;
            if (!(property instanceof DirectionProperty dirProp)) continue;
            try {
                return state.m_61143_(dirProp);
            } catch (Throwable ignored) {
            }
        }
        return Direction.NORTH;
    }

    /**
     * Ship velocity is used as is (zero off a ship), and readTargets subtracts it from the
     * per-second target motion.
     */
    private static Vec3 shipVelocityAt(ServerLevel level, BlockPos pos) {
        LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
        if (ship == null) return Vec3.f_82478_;
        Vector3dc v = ship.getVelocity();
        if (v == null) return Vec3.f_82478_;
        return new Vec3(v.x(), v.y(), v.z());
    }

    // Slot keys may be stored with an integer or a decimal suffix.
    private static double readSlotDouble(CompoundTag tag, String prefix, int slot, double fallback) {
        // Probes keys in order: "Prefix3", then "Prefix3.0" in root-locale formatting, then the
        // Double.toString form; the first one present wins, else the fallback.
        String plain = prefix + slot;
        if (tag.m_128441_(plain)) return safeDouble(tag, plain);

        String decimal = prefix + String.format(Locale.ROOT, "%.1f", (double) slot);
        if (tag.m_128441_(decimal)) return safeDouble(tag, decimal);

        String doubleString = prefix + Double.toString(slot);
        if (tag.m_128441_(doubleString)) return safeDouble(tag, doubleString);

        return fallback;
    }

    // Drops stale or unloaded radars and snaps the selected target of ship-mounted radars onto the tracked ship.
    private static void refreshMountedRadarMap(ServerLevel level, Map<String, CachedRadarPos> radarMap) {
        // Keys begin with the dimension id and a colon, so this prefix limits the pass to entries
        // belonging to the level being ticked.
        String dimensionPrefix = level.m_46472_().m_135782_() + ":";
        long now = level.m_46467_();

        // Iterating a ConcurrentHashMap while removing from it is allowed; its iterators tolerate
        // concurrent changes.
        for (Map.Entry<String, CachedRadarPos> entry : radarMap.entrySet()) {
            if (!entry.getKey().startsWith(dimensionPrefix)) continue;

            CachedRadarPos cached = entry.getValue();
            if (now - cached.lastSeenTick > SMALL_RADAR_CACHE_TTL_TICKS || !level.m_46805_(cached.radarPos)) {
                // Conditional remove, so an entry refreshed by a remember call during this pass is
                // not deleted.
                radarMap.remove(entry.getKey(), cached);
                continue;
            }

            LoadedServerShip radarShip = VSGameUtilsKt.getLoadedShipManagingPos(level, cached.radarPos);
            if (radarShip == null) continue;

            BlockEntity radarBe = level.m_7702_(cached.radarPos);
            if (radarBe == null) continue;

            BlockPos controlPos = readControlPos(radarBe.getPersistentData());
            if (controlPos == null || !level.m_46805_(controlPos)) continue;

            BlockEntity controlBe = level.m_7702_(controlPos);
            if (controlBe == null) continue;

            CompoundTag controlTag = controlBe.getPersistentData();
            // Only the control block's stored SelectedTarget is refreshed; 0 or a missing key
            // means nothing is selected and the entry is left alone.
            int slot = clamp((int) Math.round(safeDouble(controlTag, "SelectedTarget")), 0, MAX_SCAN_SLOTS);
            if (slot <= 0) continue;

            double confirmation = readSlotDouble(controlTag, "TargetConfirmation", slot, 0.0D);
            if (confirmation <= 0.0D) continue;

            double x = readSlotDouble(controlTag, "TargetX", slot, Double.NaN);
            double y = readSlotDouble(controlTag, "TargetY", slot, Double.NaN);
            double z = readSlotDouble(controlTag, "TargetZ", slot, Double.NaN);
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) continue;

            // Lock key extends the cache key with the slot, so each slot of each control block
            // keeps its own tracked ship.
            String lockKey = cacheKey(level, controlPos) + ":" + slot;
            Vec3 currentBlockTarget = new Vec3(x, y, z);
            // The radar's own ship is excluded so a mounted radar never locks onto the vessel
            // carrying it; the raw stored point, without the 0.5 offset, is matched against ship
            // bounds.
            Ship targetShip = findTrackedTargetShip(level, lockKey, radarShip.getId(), currentBlockTarget);

            if (targetShip == null) {
                // No ship near the stored point: the lock is dropped and the slot's stored
                // coordinates are left unchanged.
                LOCKED_TARGET_SHIP_BY_SLOT.remove(lockKey);
                continue;
            }

            AABBdc bounds = targetShip.getWorldAABB();
            if (bounds == null) continue;

            // The target is moved to the centre of the tracked ship's world bounds.
            // The stored value is offset by -0.5, because readTargets adds 0.5 per axis.
            double targetX = (bounds.minX() + bounds.maxX()) * 0.5D - 0.5D;
            double targetY = (bounds.minY() + bounds.maxY()) * 0.5D - 0.5D;
            double targetZ = (bounds.minZ() + bounds.maxZ()) * 0.5D - 0.5D;

            writeSlotDouble(controlTag, "TargetX", slot, targetX);
            writeSlotDouble(controlTag, "TargetY", slot, targetY);
            writeSlotDouble(controlTag, "TargetZ", slot, targetZ);

            if (targetShip instanceof LoadedServerShip loadedTarget) {
                Vector3dc velocity = loadedTarget.getVelocity();
                if (velocity != null) {
                    writeSlotDouble(controlTag, "TMX", slot, velocity.x() / 20.0D);
                    writeSlotDouble(controlTag, "TMY", slot, velocity.y() / 20.0D);
                    writeSlotDouble(controlTag, "TMZ", slot, velocity.z() / 20.0D);
                }
            }

            // Marks the control block entity as changed so the rewritten slot data is saved.
            controlBe.m_6596_();
        }
    }

    /**
     * Keeps the existing lock when that ship is still within 128 blocks; otherwise picks the
     * nearest other loaded ship within 128 blocks and locks onto it. Any error while scanning
     * gives null.
     */
    private static Ship findTrackedTargetShip(ServerLevel level, String lockKey, long ownShipId, Vec3 currentTarget) {
        Long trackedId = LOCKED_TARGET_SHIP_BY_SLOT.get(lockKey);
        Ship nearest = null;
        // Starting at the radius squared means ships farther than 128 blocks can never become the
        // nearest candidate.
        double nearestDistanceSqr = TARGET_RESOLVE_RADIUS * TARGET_RESOLVE_RADIUS;
        try {
            for (Object raw : VSGameUtilsKt.getShipObjectWorld(level).getLoadedShips()) {
                if (!(raw instanceof Ship ship)) continue;
                if (ship.getId() == ownShipId) continue;

                // A locked ship is kept while its bounds stay within the radius. Otherwise the
                // lock is cleared and the nearest other ship becomes the candidate.
                if (trackedId != null && ship.getId() == trackedId) {
                    AABBdc trackedBounds = ship.getWorldAABB();
                    if (trackedBounds != null && distanceToBoundsSqr(currentTarget, trackedBounds) <= TARGET_RESOLVE_RADIUS * TARGET_RESOLVE_RADIUS) {
                        return ship;
                    }
                    trackedId = null;
                    LOCKED_TARGET_SHIP_BY_SLOT.remove(lockKey);
                }

                AABBdc bounds = ship.getWorldAABB();
                if (bounds == null) continue;

                double distanceSqr = distanceToBoundsSqr(currentTarget, bounds);
                if (distanceSqr <= nearestDistanceSqr) {
                    nearestDistanceSqr = distanceSqr;
                    nearest = ship;
                }
            }
        } catch (Throwable ignored) {
            return null;
        }

        // A lock was held but its ship was not among the loaded ships, so no retarget happens this
        // tick; the caller then clears the lock and the next pass may pick a new ship.
        if (trackedId != null) return null;

        if (nearest != null) {
            LOCKED_TARGET_SHIP_BY_SLOT.put(lockKey, nearest.getId());
        }
        return nearest;
    }

    /**
     * Clamps the point into the box per axis to find the box's closest point; inside the box gives
     * 0. Example: point x 10, box x 0..4, y and z inside: closest x is 4, result 36.
     */
    private static double distanceToBoundsSqr(Vec3 point, AABBdc bounds) {
        double closestX = Math.max(bounds.minX(), Math.min(point.f_82479_, bounds.maxX()));
        double closestY = Math.max(bounds.minY(), Math.min(point.f_82480_, bounds.maxY()));
        double closestZ = Math.max(bounds.minZ(), Math.min(point.f_82481_, bounds.maxZ()));
        return point.m_82531_(closestX, closestY, closestZ);
    }

    /**
     * Uses the same 100-tick rule as the other cache reads; null entries are skipped.
     */
    private static void addFreshCachedPosition(List<BlockPos> positions, CachedRadarPos cached, long now) {
        if (cached != null && now - cached.lastSeenTick <= SMALL_RADAR_CACHE_TTL_TICKS) {
            positions.add(cached.radarPos);
        }
    }

    /**
     * Writes into whichever slot key variant already exists, in the same order readSlotDouble
     * probes, so later reads find the new value.
     */
    private static void writeSlotDouble(CompoundTag tag, String prefix, int slot, double value) {
        String plain = prefix + slot;
        String decimal = prefix + String.format(Locale.ROOT, "%.1f", (double) slot);
        String doubleString = prefix + Double.toString(slot);
        // With no existing key, the Double.toString form is created, for example "TargetX2.0" for
        // slot 2.
        String key = tag.m_128441_(plain) ? plain : tag.m_128441_(decimal) ? decimal : doubleString;
        tag.m_128347_(key, value);
    }

    private static boolean safeBool(CompoundTag tag, String key) {
        if (tag == null || key == null || !tag.m_128441_(key)) return false;
        try {
            return tag.m_128471_(key);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Tries a double read first, then an int read; a missing key, a null tag or two failed reads
     * give 0.
     */
    private static double safeDouble(CompoundTag tag, String key) {
        if (tag == null || key == null || !tag.m_128441_(key)) return 0.0D;
        try {
            return tag.m_128459_(key);
        } catch (Throwable ignored) {
        }
        try {
            return tag.m_128451_(key);
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Combines the dimension id with a number derived from the control position, so equal
     * coordinates in different dimensions get distinct keys.
     */
    private static String cacheKey(ServerLevel level, BlockPos controlPos) {
        return level.m_46472_().m_135782_().toString() + ":" + controlPos.m_121878_();
    }

    /**
     * Holds the radar position and the game tick of the last remember call, which all freshness
     * checks compare against.
     */
    private record CachedRadarPos(BlockPos radarPos, long lastSeenTick) {
    }
}

/*
 * Turns advanced warning system blocks into missile warnings for HUDs. recordWarningTick rescans
 * one block at most once per WARNING_SCAN_INTERVAL_TICKS. Each scan looks for closing missile
 * entities within DETECTION_RADIUS of the block's world position and checks the ship's RadarPing
 * flag, then stores the single strongest result in WARNING_CACHE, keyed by dimension and position.
 * buildForControl reads the links saved for a control position, refreshes stale cache entries
 * through recordWarningTick, and reduces them to one snapshot: highest urgency first, nearest
 * distance on ties. Both paths share the static concurrent cache, which is only ever replaced per
 * key and never cleared.
 */
package com.weldaTo.compat.aws;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3dc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

/**
 * Scans around Advanced Warning System blocks for incoming missiles (and the ship's
 * native radar ping) and caches the strongest warning per block for a short time,
 * so linked control positions can build a HUD snapshot from it.
 */
public final class MissileWarningHudService {
    private MissileWarningHudService() {}

    private static final ResourceLocation ADVANCED_WARNING_SYSTEM = new ResourceLocation("valkyrien_warium", "advanced_warning_system");
    private static final ResourceLocation IR_MISSILE = new ResourceLocation("crusty_chunks", "ir_missile");
    private static final ResourceLocation SEEKER_SPEAR = new ResourceLocation("crusty_chunks", "seeker_spear_missile_projectile");
    private static final ResourceLocation RADAR_SPEAR = new ResourceLocation("crusty_chunks", "radar_spear_missile_projectile");
    private static final ResourceLocation LARGE_RADAR = new ResourceLocation("crusty_chunks", "large_radar_missile_projectile");

    private static final double DETECTION_RADIUS = 200.0D;
    /**
     * Entries older than this are ignored by buildForControl: an entry scanned at tick 100 is
     * still used at tick 140 (age 40, not above the limit) but skipped at tick 141.
     */
    private static final long CACHE_TTL_TICKS = 40L;
    /**
     * A block is rescanned only when its cached entry is at least this many ticks old: after a
     * scan at tick 100, calls at ticks 101 to 103 reuse it and tick 104 rescans.
     */
    private static final long WARNING_SCAN_INTERVAL_TICKS = 4L;

    private static final Map<WarningKey, CachedWarning> WARNING_CACHE = new ConcurrentHashMap<>();

    public static void recordWarningTick(LevelAccessor world, BlockPos warningPos) {
        // Returns quietly for non-server worlds, null positions or blocks that are not the warning
        // system, leaving any old cache entry in place.
        if (!(world instanceof ServerLevel level) || warningPos == null) return;
        if (!isAdvancedWarningSystem(level.m_8055_(warningPos))) return;

        long now = level.m_46467_();
        WarningKey key = new WarningKey(level.m_46472_().m_135782_(), warningPos.m_7949_());
        CachedWarning previous = WARNING_CACHE.get(key);
        // The throttle means several controls reading the same block in one tick cost only one
        // scan.
        if (previous != null && now - previous.tick() < WARNING_SCAN_INTERVAL_TICKS) return;

        // The scan centre has to be in the same coordinates as entity positions, while a block on
        // a ship has its own position in ship space.
        Vec3 sensorWorld = worldPosForSensor(level, warningPos);
        CachedWarning best = computeCurrentWarning(level, warningPos, sensorWorld, now);
        // The result is stored even at urgency 0, so its tick still records when the block was
        // last scanned.
        WARNING_CACHE.put(key, best);
    }

    public static MissileWarningHudSnapshot buildForControl(ServerLevel level, BlockPos controlPos) {
        if (level == null || controlPos == null) return MissileWarningHudSnapshot.none();

        // Pruning runs first, so links whose blocks the link data considers gone are removed
        // before they are read.
        MissileWarningLinkSavedData links = MissileWarningLinkSavedData.get(level);
        links.pruneInvalidFor(level, controlPos);
        Set<BlockPos> warningBlocks = links.getLinkedWarnings(controlPos);
        if (warningBlocks.isEmpty()) return MissileWarningHudSnapshot.none();

        long now = level.m_46467_();
        MissileWarningHudSnapshot best = MissileWarningHudSnapshot.none();
        for (BlockPos warningPos : warningBlocks) {
            // Linked positions that fail m_46805_ or no longer hold the warning system block are
            // skipped here.
            if (!level.m_46805_(warningPos) || !isAdvancedWarningSystem(level.m_8055_(warningPos))) continue;
            WarningKey key = new WarningKey(level.m_46472_().m_135782_(), warningPos);
            CachedWarning cached = WARNING_CACHE.get(key);
            // Refreshes an entry that is missing or as old as the scan interval, then rereads it,
            // because recordWarningTick writes through the cache instead of returning a value.
            if (cached == null || now - cached.tick() >= WARNING_SCAN_INTERVAL_TICKS) {
                recordWarningTick(level, warningPos);
                cached = WARNING_CACHE.get(key);
            }
            if (cached == null || now - cached.tick() > CACHE_TTL_TICKS) continue;
            // Starting from none(), whose urgency and distance are both 0, an urgency 0 warning
            // can never replace it because its distance is also 0. An urgency 2 warning at 50
            // blocks beats none, and a later urgency 2 warning at 30 blocks then replaces that
            // one.
            if (cached.urgency() > best.urgency()
                    || (cached.urgency() == best.urgency() && cached.distance() < best.distance())) {
                best = new MissileWarningHudSnapshot(cached.urgency(), cached.distance(), cached.label(), cached.tick());
            }
        }
        return best;
    }

    private static CachedWarning computeCurrentWarning(ServerLevel level, BlockPos warningPos, Vec3 sensorWorld, long now) {
        // The query box is a cube of DETECTION_RADIUS around the sensor, so toWarning still drops
        // entities outside the sphere, such as one 150 blocks off on two axes (about 212 away).
        // Among closing missiles the highest urgency wins, and on a tie the nearest wins because
        // distance is negated for the secondary key.
        CachedWarning physicalMissile = level.m_6443_(Entity.class, new AABB(sensorWorld, sensorWorld).m_82400_(DETECTION_RADIUS),
                        MissileWarningHudService::isWarningRelevantEntity)
                .stream()
                .map(entity -> toWarning(level, warningPos, sensorWorld, now, entity))
                .filter(w -> w.urgency() > 0)
                .max(Comparator.comparingInt(CachedWarning::urgency).thenComparing(w -> -w.distance()))
                .orElse(new CachedWarning(0, 0.0D, "", now));

        // The RadarPing warning carries distance 0, so at equal urgency 2 it beats any radar
        // missile, while an urgency 3 missile still outranks it.
        CachedWarning nativeRadarPing = nativeRadarPingWarning(level, warningPos, now);
        if (nativeRadarPing.urgency() > physicalMissile.urgency()) return nativeRadarPing;
        if (nativeRadarPing.urgency() == physicalMissile.urgency() && nativeRadarPing.urgency() > 0
                && nativeRadarPing.distance() < physicalMissile.distance()) return nativeRadarPing;
        return physicalMissile;
    }

    /**
     * Closing is judged by whether the distance to the sensor shrinks once m_20184_ is added to
     * the position: 120 now and 117 next counts, while 120 and 121 does not. Unregistered types,
     * other types and entities out of range yield urgency 0.
     */
    private static CachedWarning toWarning(ServerLevel level, BlockPos warningPos, Vec3 sensorWorld, long now, Entity missile) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(missile.m_6095_());
        if (id == null) return new CachedWarning(0, 0.0D, "", now);
        Vec3 missilePos = missile.m_20182_();
        double distance = sensorWorld.m_82554_(missilePos);
        if (distance > DETECTION_RADIUS) return new CachedWarning(0, 0.0D, "", now);
        double nextDistance = sensorWorld.m_82554_(missilePos.m_82549_(missile.m_20184_()));
        boolean closing = nextDistance < distance;
        if (!closing) return new CachedWarning(0, 0.0D, "", now);

        if (IR_MISSILE.equals(id) || SEEKER_SPEAR.equals(id)) return new CachedWarning(3, distance, "MISSILE", now);
        if (RADAR_SPEAR.equals(id) || LARGE_RADAR.equals(id)) return new CachedWarning(2, distance, "RADAR MISSILE", now);
        return new CachedWarning(0, 0.0D, "", now);
    }

    private static CachedWarning nativeRadarPingWarning(ServerLevel level, BlockPos warningPos, long now) {
        // Any Throwable from the ship lookup or its data is swallowed and treated as no ping.
        try {
            LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, warningPos);
            if (ship == null) return new CachedWarning(0, 0.0D, "", now);
            ForceInducedShips data = ForceInducedShips.getOrCreate(ship);
            // Boolean.TRUE.equals keeps a missing or null flag from counting as set.
            if (data != null && Boolean.TRUE.equals(data.getBoolData("RadarPing"))) {
                return new CachedWarning(2, 0.0D, "RADAR MISSILE", now);
            }
        } catch (Throwable ignored) {}
        return new CachedWarning(0, 0.0D, "", now);
    }

    /**
     * Used as the entity query filter, so only the four missile types reach toWarning.
     */
    private static boolean isWarningRelevantEntity(Entity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return IR_MISSILE.equals(id)
                || SEEKER_SPEAR.equals(id)
                || RADAR_SPEAR.equals(id)
                || LARGE_RADAR.equals(id);
    }

    private static boolean isAdvancedWarningSystem(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return ADVANCED_WARNING_SYSTEM.equals(id);
    }

    /**
     * Off a ship the centre is returned unchanged; on a ship it is mapped through the
     * ship-to-world transform.
     */
    private static Vec3 worldPosForSensor(ServerLevel level, BlockPos pos) {
        LoadedServerShip ship = VSGameUtilsKt.getLoadedShipManagingPos(level, pos);
        Vec3 localCenter = Vec3.m_82512_(pos);
        if (ship == null) return localCenter;
        Vector3dc transformed = ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(localCenter));
        return VectorConversionsMCKt.toMinecraft(transformed);
    }

    /**
     * Keying by dimension keeps identical coordinates in different dimensions apart.
     */
    private record WarningKey(ResourceLocation dimension, BlockPos pos) {}
    private record CachedWarning(int urgency, double distance, String label, long tick) {}
}

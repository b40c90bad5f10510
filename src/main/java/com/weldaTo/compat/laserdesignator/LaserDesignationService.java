/*
 * Server-side in-memory registry of laser designations keyed by dimension, target ship id and
 * designating player, so a player holds at most one entry per ship per dimension. Query methods
 * first prune entries whose isFresh check fails at the given game time, then filter again by
 * freshness and the requested fields. Entries marked persistent for testing keep that mark when
 * record later overwrites them, while recordPersistentForTesting sets it. A ConcurrentHashMap lets
 * iteration and removal run without ConcurrentModificationException.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class LaserDesignationService {
    private LaserDesignationService() { }

    /**
     * Key equality is record equality over all three fields.
     */
    private static final Map<Key, LaserDesignation> ACTIVE = new ConcurrentHashMap<>();

    public static void record(LaserDesignation designation) {
        if (designation == null) return;
        Key key = new Key(designation.dimension(), designation.targetShipId(), designation.designatorPlayer());
        // compute swaps atomically, carrying the persistent mark of an existing entry over to the
        // new designation.
        ACTIVE.compute(key, (ignored, existing) -> {
            if (existing != null && existing.persistentForTesting()) {
                return designation.asPersistentForTesting();
            }
            return designation;
        });
    }

    /**
     * Replaces any entry for the same key, and the stored copy is marked persistent.
     */
    public static void recordPersistentForTesting(LaserDesignation designation) {
        if (designation == null) return;
        ACTIVE.put(new Key(designation.dimension(), designation.targetShipId(), designation.designatorPlayer()),
                designation.asPersistentForTesting());
    }

    public static void clear(ResourceKey<Level> dimension, long targetShipId, UUID designatorPlayer) {
        if (dimension == null || designatorPlayer == null) return;
        // The ship id is a primitive, so only dimension and player need null checks.
        ACTIVE.remove(new Key(dimension, targetShipId, designatorPlayer));
    }

    public static int clearForShip(ResourceKey<Level> dimension, long targetShipId) {
        if (dimension == null) return 0;
        // Removed count is the size difference, clamped at 0 in case other threads add entries
        // meanwhile.
        int before = ACTIVE.size();
        ACTIVE.keySet().removeIf(key -> key.dimension().equals(dimension) && key.shipId() == targetShipId);
        return Math.max(0, before - ACTIVE.size());
    }

    public static boolean hasPersistentForTesting(ResourceKey<Level> dimension, long targetShipId, long gameTime) {
        if (dimension == null) return false;
        // Pruning first drops stale persistent entries; isFresh is still checked per entry.
        prune(gameTime);
        for (LaserDesignation designation : ACTIVE.values()) {
            if (designation.dimension().equals(dimension)
                    && designation.targetShipId() == targetShipId
                    && designation.persistentForTesting()
                    && designation.isFresh(gameTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list of every fresh designation on this ship, one per designating player.
     */
    public static List<LaserDesignation> getForShip(ResourceKey<Level> dimension, long targetShipId, long gameTime) {
        prune(gameTime);
        List<LaserDesignation> out = new ArrayList<>();
        for (LaserDesignation designation : ACTIVE.values()) {
            if (designation.dimension().equals(dimension)
                    && designation.targetShipId() == targetShipId
                    && designation.isFresh(gameTime)) {
                out.add(designation);
            }
        }
        return out;
    }

    public static List<LaserDesignation> getAllFresh(long gameTime) {
        prune(gameTime);
        List<LaserDesignation> out = new ArrayList<>();
        for (LaserDesignation designation : ACTIVE.values()) {
            if (designation.isFresh(gameTime)) {
                out.add(designation);
            }
        }
        return out;
    }

    /**
     * A null dimension still prunes before returning an empty list.
     */
    public static List<LaserDesignation> getAllFreshForDimension(ResourceKey<Level> dimension, long gameTime) {
        prune(gameTime);
        List<LaserDesignation> out = new ArrayList<>();
        if (dimension == null) return out;
        for (LaserDesignation designation : ACTIVE.values()) {
            if (designation.dimension().equals(dimension) && designation.isFresh(gameTime)) {
                out.add(designation);
            }
        }
        return out;
    }

    public static List<LaserDesignation> getInfantryForFrequency(ResourceKey<Level> dimension, int frequency, long gameTime) {
        // The frequency is sanitized first so matching uses the stored channel value.
        int channel = LaserFrequency.sanitize(frequency);
        List<LaserDesignation> out = new ArrayList<>();
        for (LaserDesignation designation : getAllFreshForDimension(dimension, gameTime)) {
            if (designation.infantryPaint() && designation.frequencyHz() == channel) {
                out.add(designation);
            }
        }
        return out;
    }

    /**
     * Returns the first match; a player painting several ships on one channel has several entries
     * and map iteration order is unspecified.
     */
    public static LaserDesignation getFreshInfantryPaint(ResourceKey<Level> dimension, UUID designator, int frequency, long gameTime) {
        if (dimension == null || designator == null) return null;
        for (LaserDesignation designation : getInfantryForFrequency(dimension, frequency, gameTime)) {
            if (designator.equals(designation.designatorPlayer())) {
                return designation;
            }
        }
        return null;
    }

    public static void clearByDesignator(UUID designatorPlayer) {
        if (designatorPlayer == null) return;
        // Removes the player's entries in every dimension and for every ship.
        ACTIVE.keySet().removeIf(key -> key.designatorPlayer().equals(designatorPlayer));
    }

    /**
     * Removal goes through the entry iterator, which the concurrent map supports during iteration.
     */
    public static void prune(long gameTime) {
        Iterator<Map.Entry<Key, LaserDesignation>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Key, LaserDesignation> entry = it.next();
            if (!entry.getValue().isFresh(gameTime)) {
                it.remove();
            }
        }
    }

    /**
     * Lookup key; a new designation with the same three values replaces the old one.
     */
    private record Key(ResourceKey<Level> dimension, long shipId, UUID designatorPlayer) { }
}

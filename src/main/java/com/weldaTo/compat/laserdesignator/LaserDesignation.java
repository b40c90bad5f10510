/*
 * Records which ship in which dimension a player is painting, from where and at what target point,
 * along with the tick it was last seen. The shorter constructors default persistentForTesting to
 * false, frequencyHz to 100 and infantryPaint to false. isFresh decides whether the designation
 * still counts.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record LaserDesignation(ResourceKey<Level> dimension, long targetShipId, UUID designatorPlayer, String designatorName, Vec3 designatorPosition, Vec3 targetPosition, long lastSeenTick, boolean persistentForTesting, int frequencyHz, boolean infantryPaint) {
    public LaserDesignation(ResourceKey<Level> dimension, long targetShipId, UUID designatorPlayer, String designatorName, Vec3 designatorPosition, Vec3 targetPosition, long lastSeenTick) {
        this(dimension, targetShipId, designatorPlayer, designatorName, designatorPosition, targetPosition, lastSeenTick, false, 100, false);
    }

    public LaserDesignation(ResourceKey<Level> dimension, long targetShipId, UUID designatorPlayer, String designatorName, Vec3 designatorPosition, Vec3 targetPosition, long lastSeenTick, boolean persistentForTesting) {
        this(dimension, targetShipId, designatorPlayer, designatorName, designatorPosition, targetPosition, lastSeenTick, persistentForTesting, 100, false);
    }

    /**
     * If the flag is already set, this returns the same instance. Otherwise it copies every field
     * with the flag turned on.
     */
    public LaserDesignation asPersistentForTesting() {
        if (persistentForTesting) {
            return this;
        }
        return new LaserDesignation(dimension, targetShipId, designatorPlayer, designatorName, designatorPosition, targetPosition, lastSeenTick, true, frequencyHz, infantryPaint);
    }

    public boolean isFresh(long gameTime) {
        if (persistentForTesting) {
            return true;
        }
        // The limit is inclusive. With lastSeenTick 100, tick 112 is fresh because 12 ≤ 12, and
        // tick 113 is stale. A persistent designation is always fresh.
        return gameTime - lastSeenTick <= 12L;
    }
}

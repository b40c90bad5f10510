/*
 * Spawns a rocket moving 1.0 along x, ticks once and expects an x speed of 1.089, the doubled
 * motor gain the assertion spells out, then discards the rocket.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import org.junit.jupiter.api.Test;

class RplSpeedTest {
    @Test
    void withTheProjectileLibraryARocketsSpeedGainIsDoubled() {
        RocketEntity rocket = new RocketEntity(CrustyChunksModEntities.ROCKET.get(), 7800.5, 150, 0.5, Play.level());
        rocket.m_20242_(true);
        rocket.m_20334_(1.0, 0.0, 0.0);
        Play.level().m_7967_(rocket);
        Play.tick(1);
        // a tick of drag leaves 0.99; the motor adds 5% of it (0.0495), which counts twice
        assertEquals(0.99 + 2 * 0.0495, rocket.m_20184_().f_82479_, 1e-9);
        rocket.m_146870_();
    }
}

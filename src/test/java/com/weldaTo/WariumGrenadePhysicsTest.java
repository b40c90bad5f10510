/*
 * Builds a stone floor with a three-high wall at x 7603 and throws a grenade at the wall at 0.8
 * blocks a tick. It checks that the grenade's x velocity turns negative within 8 ticks and that it
 * ends up back from the wall and down on the floor.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.crustychunks.entity.GrenadeProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class WariumGrenadePhysicsTest {
    @Test
    void aWariumGrenadeBouncesOffAWallAndRollsOnTheFloorInsteadOfSticking() {
        for (int x = 7595; x <= 7605; x++) Play.level().m_46597_(new BlockPos(x, 64, 0), Blocks.f_50069_.m_49966_());
        for (int y = 65; y <= 67; y++) Play.level().m_46597_(new BlockPos(7603, y, 0), Blocks.f_50069_.m_49966_());
        GrenadeProjectileEntity grenade = new GrenadeProjectileEntity(CrustyChunksModEntities.GRENADE_PROJECTILE.get(), Play.level());
        grenade.m_6034_(7600.5, 65.5, 0.5);
        grenade.m_20334_(0.8, 0.0, 0.0);
        Play.level().m_7967_(grenade);
        boolean cameBack = false;
        // The flag stays true once any tick shows negative x velocity, so a single rebound is
        // enough even if the grenade later rolls forward again.
        for (int i = 0; i < 8; i++) {
            Play.tick(1);
            cameBack |= grenade.m_20184_().f_82479_ < 0;
        }
        assertTrue(cameBack, "bounced off the wall");
        double x = grenade.m_20185_();
        // The wall's face is at x 7603, so x < 7602.9 means the grenade did not stay against it.
        // The floor's top is at 65, so y < 65.3 means it dropped from 65.5 to rest near the
        // surface.
        assertTrue(x < 7602.9 && grenade.m_20186_() < 65.3, "back from the wall, down on the floor at " + grenade.m_20182_());
        // Removing the grenade stops it from lingering in the level after the test.
        grenade.m_146870_();
    }
}

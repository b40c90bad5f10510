/*
 * Spawns an IncendiaryGrenadeShellEntity moving at 0.5 blocks per tick just beside a player and
 * checks, one tick later, that it is gone, the player is alight and embers were thrown. The first
 * test flies along X and counts 150 FlameThrowerEmberEntity in a 20-block box, which the method
 * name puts as three blasts; the second flies along Z and checks that a second player 1.5 blocks
 * further on is also set alight.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.crustychunks.entity.FlameThrowerEmberEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.standin.StandInHost;
import org.junit.jupiter.api.Test;

class IncendiaryGrenadeShellTest {
    @Test
    void anIncendiaryShellHittingAPlayerSetsHimAlightAndThrowsThreeGasolineBlastsOfEmbers() {
        ServerPlayer target = new ServerPlayer(StandInHost.server(), Play.level(), "Target");
        target.m_6034_(5104.5, 64, 5100.5);
        Play.level().m_7967_(target);
        assertFalse(target.m_6060_());

        // The shell starts 0.6 blocks west of the target's centre and one block up, so one 0.5
        // step takes it to x 5104.4, inside the target.
        IncendiaryGrenadeShellEntity shell = new IncendiaryGrenadeShellEntity(Play.level(), 5103.9, 65, 5100.5);
        shell.m_20334_(0.5, 0, 0);
        Play.level().m_7967_(shell);
        Play.tick(1);

        assertTrue(shell.m_213877_());
        assertTrue(target.m_6060_());
        // The box spans 20 blocks on every axis around the hit.
        assertEquals(150, Play.level().m_45976_(FlameThrowerEmberEntity.class, new AABB(5095, 55, 5090, 5115, 75, 5110)).size());
        // Removes the target so it does not stay in the shared level.
        target.m_146870_();
    }

    @Test
    void anIncendiaryShellFlyingAlongZSpreadsItsBlastsAheadOfItself() {
        ServerPlayer target = new ServerPlayer(StandInHost.server(), Play.level(), "Target");
        // The target is 0.6 blocks ahead along Z and the second player 2.1 blocks ahead, so the
        // second is alight only if the blasts land forward along the flight.
        target.m_6034_(5200.5, 64, 5201.1);
        Play.level().m_7967_(target);
        ServerPlayer ahead = new ServerPlayer(StandInHost.server(), Play.level(), "Ahead");
        ahead.m_6034_(5200.5, 64, 5202.6);
        Play.level().m_7967_(ahead);

        IncendiaryGrenadeShellEntity shell = new IncendiaryGrenadeShellEntity(Play.level(), 5200.5, 65, 5200.5);
        shell.m_20334_(0, 0, 0.5);
        Play.level().m_7967_(shell);
        Play.tick(1);

        assertTrue(shell.m_213877_());
        assertTrue(ahead.m_6060_());
        // Removes both players so they do not stay in the shared level.
        target.m_146870_();
        ahead.m_146870_();
    }
}

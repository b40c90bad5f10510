/*
 * Checks the cluster-of-mines block, which MinePlay sets up on a floor with the player kept away.
 * Redstone power next to it, or a trigger on the linked control's channel, fires it. Once fired,
 * the block is removed and eight MINE_CLUSTER_BOMBLET entities appear. In the redstone test those
 * entities then lay eight land mines nearby. REDSTONE and LINKED are 50 blocks apart so the two
 * tests don't interact.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.MineClusterBombContent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ClusterOfMinesTest {
    static final BlockPos REDSTONE = new BlockPos(11000, 64, 0), LINKED = new BlockPos(11050, 64, 0);

    @Test
    void redstoneReleasesEightBombletsThatLayLandMinesAndTheBlockGoes() {
        MinePlay.away();
        MinePlay.floor(REDSTONE, 7);
        Play.place(MineClusterBombContent.CLUSTER_OF_MINES_ITEM.get(), REDSTONE);
        MinePlay.away();
        // Three unpowered ticks must leave the block as placed, so only the power below sets it
        // off.
        Play.tick(3);
        assertTrue(Play.level().m_8055_(REDSTONE).m_60734_() == MineClusterBombContent.CLUSTER_OF_MINES_BLOCK.get());

        WariumPlay.power(REDSTONE.m_122012_());
        Play.tick(2);
        assertTrue(Play.level().m_8055_(REDSTONE).m_60795_());
        assertEquals(8, MinePlay.watch(ModEntities.MINE_CLUSTER_BOMBLET.get()).size());
        Play.tick(80);
        // After 80 ticks all eight bomblets have laid a land mine, counted in a box reaching 7
        // blocks around the site and 4 up, matching the floor radius of 7.
        assertEquals(8, MinePlay.count(MinePlay.block("crusty_chunks", "land_mine"), REDSTONE.m_7918_(-7, 0, -7), REDSTONE.m_7918_(7, 4, 7)));
    }

    @Test
    void theLinkedControlsTriggerOnItsChannelFiresTheCluster() {
        MinePlay.away();
        MinePlay.floor(LINKED, 2);
        Play.place(MineClusterBombContent.CLUSTER_OF_MINES_ITEM.get(), LINKED);
        MinePlay.away();
        BlockPos control = MinePlay.control(LINKED.m_7918_(4, 0, 0));
        ServerPlayer linker = MinePlay.link(control, LINKED);
        // The first message the linking player gets must be this exact success text.
        assertEquals("Link Succesful!", linker.standInMessages.get(0).getString());

        // A trigger on channel 1.0 must leave the block in place; only Trigger0.0 fires it, so the
        // cluster answers a single channel.
        WariumPlay.data(control).m_128347_("Trigger1.0", 1.0);
        Play.tick(3);
        assertFalse(Play.level().m_8055_(LINKED).m_60795_());
        WariumPlay.data(control).m_128347_("Trigger0.0", 1.0);
        Play.tick(2);
        assertTrue(Play.level().m_8055_(LINKED).m_60795_());
        assertEquals(8, MinePlay.joined(ModEntities.MINE_CLUSTER_BOMBLET.get()).size());
    }
}

/*
 * Checks that cluster ordnance marked with MineClusterSupport.markMineCluster lays land mines
 * instead of exploding normally. One test drops a marked cluster bomb and the other flies a marked
 * cluster rocket, each over a stone floor built by MinePlay. Each then counts the watched entities
 * and the crusty_chunks land_mine blocks placed around the centre. The bomb and rocket run 50
 * blocks apart on x so their mines are counted separately.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldaTo.compat.MineClusterSupport;
import net.mcreator.crustychunks.entity.ClusterBombProjectileEntity;
import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Warium's cluster ordnance flagged as a mine cluster lays mines (the three mine mixins). */
class MineClusterMixinsTest {
    static final BlockPos BOMB = new BlockPos(11600, 64, 0), ROCKET = new BlockPos(11650, 64, 0);

    /**
     * The count box reaches 10 blocks out on each horizontal side and 0 to 3 blocks up, so it
     * takes in 21 by 4 by 21 blocks around the centre.
     */
    static int mines(BlockPos c) { return MinePlay.count(MinePlay.block("crusty_chunks", "land_mine"), c.m_7918_(-10, 0, -10), c.m_7918_(10, 3, 10)); }

    @Test
    void aFlaggedClusterBombScattersMineBombletsInsteadOfBombs() {
        MinePlay.away();
        MinePlay.floor(BOMB, 6);
        ClusterBombProjectileEntity bomb = new ClusterBombProjectileEntity(CrustyChunksModEntities.CLUSTER_BOMB_PROJECTILE.get(), Play.level());
        bomb.m_6034_(BOMB.m_123341_() + 0.5, 66, BOMB.m_123343_() + 0.5);
        // The bomb starts 2 blocks above floor level and falls at 0.5 blocks per tick.
        bomb.m_20334_(0, -0.5, 0);
        MineClusterSupport.markMineCluster(bomb);
        Play.level().m_7967_(bomb);
        Play.tick(40);
        assertEquals(8, MinePlay.watch(ModEntities.MINE_CLUSTER_BOMBLET.get()).size());
        // No plain small bombs appear, so all eight submunitions were mine bomblets.
        assertEquals(0, MinePlay.joined(CrustyChunksModEntities.SMALL_BOMB_PROJECTILE.get()).size());
        assertEquals(8, mines(BOMB));
    }

    @Test
    void aFlaggedClusterRocketLetsOutFlaggedSmallBombsThatLayMinesWithoutExploding() {
        MinePlay.away();
        MinePlay.floor(ROCKET, 10);
        RocketEntity rocket = new RocketEntity(CrustyChunksModEntities.CLUSTER_ROCKET.get(), Play.level());
        // The rocket starts 12 blocks above the floor, using the cluster rocket type on the
        // RocketEntity class.
        rocket.m_6034_(ROCKET.m_123341_() + 0.5, 76, ROCKET.m_123343_() + 0.5);
        MineClusterSupport.markMineCluster(rocket);
        Play.level().m_7967_(rocket);
        Play.tick(80);
        assertEquals(8, MinePlay.watch(CrustyChunksModEntities.SMALL_BOMB_PROJECTILE.get()).size());
        assertEquals(8, mines(ROCKET));
        // 441 is 21 times 21, the whole radius-10 floor under the centre still stone, so none of
        // the eight small bombs blew a hole.
        assertEquals(441, MinePlay.count(Blocks.f_50069_, ROCKET.m_7918_(-10, -1, -10), ROCKET.m_7918_(10, -1, 10)));
    }
}

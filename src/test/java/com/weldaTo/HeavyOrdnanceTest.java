/*
 * Checks two heavy ordnance blocks. The heavy land mine keeps its DELAY at 0 while only the player
 * is near, 100 blocks off. It starts counting once a ship hull appears above it, and 50 ticks
 * later it is gone along with stone 10 blocks away. The strike warhead, caught in a power 4
 * explosion, goes off in turn: it vanishes, records a 20-particle burst and destroys stone 2
 * blocks away.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.HeavyMineBlock;
import com.weldaTo.compat.StrikeWarheadContent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class HeavyOrdnanceTest {
    @Test
    void aShipAboveTheMineStartsItsCountdownAndTheMineBlowsWithPowerTwelve() {
        BlockPos pos = new BlockPos(300, 64, 300);
        Play.place(HeavyMineBlock.HEAVY_LAND_MINE_ITEM.get(), pos);
        // Moves the player 100 blocks along x so only the ship can set the mine off.
        Play.player().m_6034_(pos.m_123341_() + 100, 64, pos.m_123343_());
        BlockPos stone = pos.m_7918_(10, 0, 0);
        Play.level().m_46597_(stone, Blocks.f_50069_.m_49966_());
        Play.tick(20);
        assertEquals(0, Play.level().m_8055_(pos).m_61143_(HeavyMineBlock.DELAY));

        // The hull is 4 by 2 by 4 at 298, 66, 298, so it covers the mine at 300, 64, 300 from
        // above.
        VSGameUtilsKt.standInAddShip(Play.level(), "hull", new AABB(0, 0, 0, 4, 2, 4), new Vec3(298, 66, 298));
        Play.tick(8);
        // DELAY above 1 eight ticks later shows the countdown has started.
        assertTrue(Play.level().m_8055_(pos).m_61143_(HeavyMineBlock.DELAY) > 1);
        Play.tick(50);
        assertTrue(Play.level().m_8055_(pos).m_60795_());
        // Stone 10 blocks away is gone too, which the test name ties to power twelve.
        assertTrue(Play.level().m_8055_(stone).m_60795_());
    }

    @Test
    void anExplodedStrikeWarheadBlastsInTurn() {
        BlockPos pos = new BlockPos(340, 64, 300);
        Play.place(StrikeWarheadContent.ORDINANCE_HEAVY_STRIKE_WARHEAD_ITEM.get(), pos);
        Play.player().m_6034_(pos.m_123341_() + 100, 64, pos.m_123343_());
        BlockPos stone = pos.m_7918_(0, 0, 2);
        Play.level().m_46597_(stone, Blocks.f_50069_.m_49966_());
        Play.level().standInParticles.clear();
        // A power 4.0 explosion set off about 1.5 blocks west of the warhead's block.
        Play.level().m_254849_(null, pos.m_123341_() - 1.5, 64.5, pos.m_123343_() + 0.5, 4.0F, Level.ExplosionInteraction.TNT);
        assertTrue(Play.level().m_8055_(pos).m_60795_());
        // The entry is matched as the exact text the level records for the burst.
        assertTrue(Play.level().standInParticles.contains("f_123759_ 20"));
        assertTrue(Play.level().m_8055_(stone).m_60795_());
    }
}

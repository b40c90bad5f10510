/*
 * Checks when an ordinance core built by MinePlay.assembly launches: from its linked control's
 * trigger channel, or from a new redstone signal. Each test first moves the player away and builds
 * an upright assembly with the rear part below and the warhead above the core. It then counts the
 * launched entities MinePlay gathered for x in [11000, 12000); taking them also discards them.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.MineClusterWarheadContent;
import com.weldaTo.compat.tvmissile.TvOrdinanceContent;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.AttachFace;
import org.junit.jupiter.api.Test;

class OrdinanceCoreTriggerTest {
    @Test
    void aLinkedMineClusterCoreFiresFromItsControlsChannelOnly() {
        MinePlay.away();
        BlockPos core = new BlockPos(11400, 150, 0);
        // FLOOR with NORTH launches upward, so the fins go at y 149 and the warhead at y 151.
        MinePlay.assembly(core, AttachFace.FLOOR, Direction.NORTH, MineClusterWarheadContent.ORDINANCE_MINE_CLUSTER_WARHEAD_BLOCK.get(), "ordinance_fins");
        BlockPos control = MinePlay.control(core.m_7918_(5, 0, 0));
        MinePlay.link(control, core.m_7494_()); // a click on the warhead links its core

        // Channel 1.0 must not fire it: after 3 ticks the core is still in place and no bomb has
        // joined.
        WariumPlay.data(control).m_128347_("Trigger1.0", 1.0);
        Play.tick(3);
        assertEquals(CrustyChunksModBlocks.ORDINANCE_CORE.get(), Play.level().m_8055_(core).m_60734_());
        assertEquals(0, MinePlay.joined(ModEntities.MINE_CLUSTER_BOMB.get()).size());

        // Channel 0.0 fires it: one mine cluster bomb joins, and the core, warhead and fins all
        // become air.
        WariumPlay.data(control).m_128347_("Trigger0.0", 1.0);
        Play.tick(2);
        assertEquals(1, MinePlay.joined(ModEntities.MINE_CLUSTER_BOMB.get()).size());
        assertTrue(Play.level().m_8055_(core).m_60795_() && Play.level().m_8055_(core.m_7494_()).m_60795_() && Play.level().m_8055_(core.m_7495_()).m_60795_());
    }

    @Test
    void finishingATvAssemblyNextToAPoweredCoreDoesNotLaunchItButTheNextSignalDoes() {
        MinePlay.away();
        Play.tick(25); // past the launch cooldown
        BlockPos core = new BlockPos(11450, 70, 0), signal = core.m_122029_();
        MinePlay.assembly(core, AttachFace.FLOOR, Direction.NORTH, TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD_BLOCK.get(), "ordinance_thruster");
        // The thruster is removed first, so the assembly is incomplete when the east neighbour is
        // powered.
        Play.level().m_46597_(core.m_7495_(), Blocks.f_50016_.m_49966_());
        WariumPlay.power(signal);
        // Putting the thruster back completes the assembly while the signal stays on, and that
        // alone must not launch.
        Play.level().m_46597_(core.m_7495_(), MinePlay.block("crusty_chunks", "ordinance_thruster").m_49966_());
        Play.tick(3);
        assertEquals(0, MinePlay.joined(ModEntities.TV_ORDINANCE_MISSILE.get()).size());
        assertEquals(TvOrdinanceContent.TV_ORDINANCE_NOSE_WARHEAD_BLOCK.get(), Play.level().m_8055_(core.m_7494_()).m_60734_());

        // Only a new off-to-on change launches. The count is read with no tick between, so the
        // launch happens during the power change itself.
        WariumPlay.unpower(signal);
        WariumPlay.power(signal);
        assertEquals(1, MinePlay.joined(ModEntities.TV_ORDINANCE_MISSILE.get()).size());
        // The missile's camera entity also joins; taking it discards it so it does not stay in the
        // level.
        MinePlay.joined(ModEntities.TV_MISSILE_CAMERA.get());
        assertTrue(Play.level().m_8055_(core.m_7494_()).m_60795_());
    }
}

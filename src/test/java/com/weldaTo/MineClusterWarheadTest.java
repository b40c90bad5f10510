/*
 * Tests the mine cluster warhead in two ways. The first test builds a warhead and thruster
 * assembly with MinePlay and powers it; the assembly must leave the world as one mine cluster
 * rocket. That rocket flies upward and releases eight bomblets on the 31st tick. The second test
 * reads the Warium API's munition service to check the warhead's cluster flag, the
 * munition-to-warhead link and the item-to-munition lookup. It then repeats the ready
 * announcement, which must not throw.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wariumapi.WariumApi;
import com.wariumapi.munitions.MunitionService;
import com.wariumapi.munitions.WarheadFlag;
import com.weldaTo.compat.MineClusterWarheadApiCompat;
import com.weldaTo.compat.MineClusterWarheadContent;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.properties.AttachFace;
import org.junit.jupiter.api.Test;

class MineClusterWarheadTest {
    @Test
    void aPoweredCoreLaunchesAMineClusterRocketThatReleasesEightBombletsAfterThirtyTicks() {
        MinePlay.away();
        Play.tick(2);
        BlockPos core = new BlockPos(11100, 70, 0);
        // The assembly is built floor-attached and facing north, with the warhead block on the
        // core and an ordinance thruster.
        MinePlay.assembly(core, AttachFace.FLOOR, Direction.NORTH, MineClusterWarheadContent.ORDINANCE_MINE_CLUSTER_WARHEAD_BLOCK.get(), "ordinance_thruster");
        // Power is applied one block east of the core.
        WariumPlay.power(core.m_122029_());
        List<Entity> rockets = MinePlay.watch(ModEntities.MINE_CLUSTER_ROCKET.get());
        assertEquals(1, rockets.size());
        // Launching clears the core and the blocks directly above and below it, leaving air.
        assertTrue(Play.level().m_8055_(core).m_60795_() && Play.level().m_8055_(core.m_7494_()).m_60795_() && Play.level().m_8055_(core.m_7495_()).m_60795_());

        Play.tick(30);
        // After 30 ticks no bomblet has appeared yet.
        assertTrue(MinePlay.joined(ModEntities.MINE_CLUSTER_BOMBLET.get()).isEmpty());
        assertTrue(rockets.get(0).m_20186_() > 100); // it flew up under thrust
        Play.tick(1);
        assertEquals(8, MinePlay.joined(ModEntities.MINE_CLUSTER_BOMBLET.get()).size());
        // One tick later all eight bomblets appear and the rocket is removed.
        assertTrue(rockets.get(0).m_213877_());
    }

    @Test
    void theWarheadAndItsSubmunitionAreRegisteredWithTheWariumApiOnce() {
        // orElseThrow fails the test if the API offers no munition service.
        MunitionService service = WariumApi.get().munitions().orElseThrow();
        assertTrue(service.warheads().get(MineClusterWarheadApiCompat.MINE_CLUSTER_WARHEAD_ID).flags().contains(WarheadFlag.CLUSTER));
        assertEquals(MineClusterWarheadApiCompat.MINE_CLUSTER_WARHEAD_ID, service.munitions().get(MineClusterWarheadApiCompat.MINE_CLUSTER_MUNITION_ID).warheadId());
        // The warhead item maps back to the mine cluster munition id.
        assertEquals(MineClusterWarheadApiCompat.MINE_CLUSTER_MUNITION_ID, service.munitionOf(MineClusterWarheadContent.ORDINANCE_MINE_CLUSTER_WARHEAD_ITEM.get()));
        assertDoesNotThrow(WariumApi::standInAnnounceReady); // the API refuses a second registration of an id
    }
}

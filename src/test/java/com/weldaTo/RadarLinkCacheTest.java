/*
 * Checks ModularRadarSnapshotBuilder's per-control list of linked radars. The list is empty before
 * any tick, filled after one, and keeps a cut link for 100 ticks before the next tick drops it.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldaTo.compat.radar.ModularRadarSnapshotBuilder;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class RadarLinkCacheTest {
    @Test
    void theRadarsTicksRememberWhichRadarsAreLinkedToWhichControlUntilTheLinkGoes() {
        BlockPos control = new BlockPos(9400, 64, 9000), small = new BlockPos(9400, 64, 9002), core = new BlockPos(9402, 64, 9002);
        Radars.put(control, "vehicle_control_node");
        CompoundTag smallTag = Radars.linked(small, "small_radar", control);
        Radars.linked(core, "modular_radar_core", control).m_128347_("Size", 1);
        // Linking alone fills nothing; the list is built during radar ticks.
        assertEquals(List.of(), ModularRadarSnapshotBuilder.cachedRadarsForControl(Play.level(), control));

        Play.tick(1);
        // After one tick both radars are listed, the small one first.
        assertEquals(List.of(small, core), ModularRadarSnapshotBuilder.cachedRadarsForControl(Play.level(), control));

        // Removing ControlX cuts the small radar's link.
        smallTag.m_128473_("ControlX");
        Play.tick(100);
        // The cached list still holds the small radar 100 ticks later; one more tick removes it.
        assertEquals(List.of(small, core), ModularRadarSnapshotBuilder.cachedRadarsForControl(Play.level(), control));
        Play.tick(1);
        assertEquals(List.of(core), ModularRadarSnapshotBuilder.cachedRadarsForControl(Play.level(), control));
    }
}

/*
 * Drives the radar map that a seated pilot toggles with RADAR_SCREEN_TOGGLE_KEY, reading the texts
 * of the last screen drawn. Both tests link a modular_radar_core to a vehicle_control_node and
 * seat the player at that node. The first sets the core's Functional flag and checks that the map
 * opens, follows a Size change, closes and reopens on the key, and closes when the player unseats;
 * the second leaves Functional unset and expects no map.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.client.ClientKeyEvents;
import com.weldaTo.compat.radar.ModularRadarMapScreen;
import com.weldaTo.compat.radar.RadarDisplayToggleClient;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class RadarMapTest {
    @AfterEach
    void leaveTheSeat() { Radars.unseat(); }

    private static List<String> screenTexts() { return StandInLauncher.lastScreen().standInTexts(); }

    @Test
    void theSeatedPilotsKeyOpensTheMapOfTheControlsRadarWhichRefreshesAndClosesAgain() {
        Minecraft mc = Minecraft.m_91087_();
        BlockPos control = new BlockPos(9000, 64, 9000);
        Radars.put(control, "vehicle_control_node");
        CompoundTag core = Radars.linked(new BlockPos(9000, 64, 9004), "modular_radar_core", control);
        // Functional set to true is the one setup step this test has that the second test lacks,
        // and without it no map opens there.
        core.m_128379_("Functional", true);
        core.m_128347_("Size", 1);
        var ship = VSGameUtilsKt.standInAddShip(Play.level(), "map-target", new AABB(9000, 70, 8800, 9004, 74, 8804), Vec3.f_82478_);
        Radars.seated(new BlockPos(9002, 64, 9000), control);
        Play.tick(2);

        Radars.press(ClientKeyEvents.RADAR_SCREEN_TOGGLE_KEY);
        assertInstanceOf(ModularRadarMapScreen.class, mc.f_91080_);
        assertTrue(screenTexts().containsAll(List.of("Status: ONLINE", "Size: 1 / 6", "1")), screenTexts().toString());

        core.m_128347_("Size", 3);
        // After Size goes from 1 to 3, four ticks still show the old value and the fifth shows the
        // new one, so the screen rereads the core on an interval rather than every tick.
        Play.tick(4);
        assertTrue(screenTexts().contains("Size: 1 / 6"));
        Play.tick(1);
        assertTrue(screenTexts().contains("Size: 3 / 6"), screenTexts().toString());

        Radars.press(ClientKeyEvents.RADAR_SCREEN_TOGGLE_KEY);
        assertNull(mc.f_91080_);
        Radars.press(ClientKeyEvents.RADAR_SCREEN_TOGGLE_KEY);
        assertInstanceOf(ModularRadarMapScreen.class, mc.f_91080_);
        // Unseating alone closes the map and turns the radar screens' visible flag off, with no
        // key press.
        Radars.unseat();
        assertNull(mc.f_91080_);
        assertFalse(RadarDisplayToggleClient.isRadarScreensVisible());
        VSGameUtilsKt.standInRemoveShip(Play.level(), ship);
    }

    @Test
    void withoutAWorkingRadarLinkedToTheSeatNoMapOpens() {
        BlockPos control = new BlockPos(9020, 64, 9000);
        Radars.put(control, "vehicle_control_node");
        CompoundTag core = Radars.linked(new BlockPos(9020, 64, 9004), "modular_radar_core", control);
        core.m_128347_("Size", 1);
        Radars.seated(new BlockPos(9022, 64, 9000), control);
        Play.tick(2);

        Radars.press(ClientKeyEvents.RADAR_SCREEN_TOGGLE_KEY);
        assertFalse(Minecraft.m_91087_().f_91080_ instanceof ModularRadarMapScreen);
        assertTrue(RadarDisplayToggleClient.isRadarScreensVisible());
    }
}

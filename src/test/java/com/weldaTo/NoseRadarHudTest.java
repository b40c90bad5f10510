/*
 * Checks that the HUD's radar part shows the small radar's targets only after the screens key is
 * toggled, and only for the control the seat is linked to. hud() runs one client tick of
 * SmallRadarHudClient for the given control and renders into a 427 by 240 canvas. It returns the
 * drawn texts.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.client.ClientKeyEvents;
import com.weldaTo.compat.radar.SmallRadarHudClient;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

class NoseRadarHudTest {
    @AfterEach
    void leaveTheSeat() { Radars.unseat(); }

    /** One client tick of the pilot HUD's radar part for the seat's control, and what it draws. */
    private static List<String> hud(BlockPos control) {
        Minecraft mc = Minecraft.m_91087_();
        SmallRadarHudClient.tick(mc, control);
        GuiGraphics gg = new GuiGraphics(427, 240);
        SmallRadarHudClient.renderHud(gg, mc.f_91062_, 427, 240, 0xFF00FF00);
        return gg.standInTexts();
    }

    @Test
    void withTheScreensOnTheHudShowsTheTargetsOfTheSmallRadarLinkedToTheSeatsControl() {
        BlockPos control = new BlockPos(9200, 64, 9000);
        Radars.put(control, "vehicle_control_node");
        Radars.linked(new BlockPos(9200, 64, 9002), "small_radar", control);
        var ship = VSGameUtilsKt.standInAddShip(Play.level(), "nose-target", new AABB(9196, 64, 8600, 9204, 72, 8608), Vec3.f_82478_);
        Radars.seated(new BlockPos(9202, 64, 9000), control);
        // Two ticks run before the first read. Without the toggle the HUD draws nothing, even with
        // a ship in range.
        Play.tick(2);
        assertEquals(List.of(), hud(control));

        Radars.press(ClientKeyEvents.RADAR_SCREEN_TOGGLE_KEY);
        List<String> drawn = hud(control);
        // 398 m matches the z gap from the radar at z 9002 to the ship box's centre at z 8604.
        assertTrue(drawn.containsAll(List.of("NOSE RADAR", "TGT 1 LOCK", "DST 398 m")), drawn.toString());

        BlockPos otherControl = new BlockPos(9210, 64, 9000);
        Radars.put(otherControl, "vehicle_control_node");
        Radars.linked(new BlockPos(9210, 64, 9002), "small_radar", otherControl);
        Play.tick(2);
        // The seat stays linked to the first control, so the other control's radar draws nothing
        // on this HUD.
        assertEquals(List.of(), hud(otherControl));
        VSGameUtilsKt.standInRemoveShip(Play.level(), ship);
    }
}

/*
 * Checks that a control node's HUD settings decide which parts a seated pilot sees and in what
 * colour; the settings arrive in the packet the HUD screen's Done button sends. configure() stands
 * the player with the configure tool beside the node before sending. The test reads 25 ticks of
 * HUD text for each mask.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.hud.HudFeatureConfig;
import com.weldaTo.compat.hud.SetHudColorC2SPacket;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PilotHudTest {
    @AfterEach
    void leaveTheSeat() { Radars.unseat(); }

    /** What the HUD screen's Done sends, with the configure tool in hand next to the node. */
    private static void configure(BlockPos control, int argb, boolean on, int mask) {
        Play.holding(Pilot.vw("multi_configure_tool"), control.m_7918_(0, 0, -2));
        ModNetworking.INSTANCE.sendToServer(new SetHudColorC2SPacket(control, argb, on, mask));
    }

    @Test
    void seatedInALinkedSeatTheHudDrawsThePartsTheNodesMaskTurnsOnInItsColour() {
        BlockPos control = new BlockPos(8250, 64, 8000);
        Radars.put(control, "vehicle_control_node");
        // The colour is 0xFF3366CC, with only the compass, coordinates and speed bits set.
        configure(control, 0xFF3366CC, true, HudFeatureConfig.COMPASS | HudFeatureConfig.COORDINATES | HudFeatureConfig.SPEED);
        Radars.seated(control.m_7918_(0, 0, 2), control);
        List<GuiGraphics.Draw> hud = Pilot.hud(25);
        List<String> shown = Pilot.texts(hud);
        // The coordinate line starts with "X 82" because the control sits at x 8250.
        assertTrue(shown.containsAll(List.of("^", "SPD  0.0 m/s")) && shown.stream().anyMatch(s -> s.startsWith("X 82")), shown.toString());
        // Every compass and speed draw uses exactly the configured ARGB value.
        assertTrue(hud.stream().filter(d -> d.text().equals("^") || d.text().startsWith("SPD")).allMatch(d -> d.color() == 0xFF3366CC));
        // Parts whose bit is clear draw nothing; they are found by their text prefixes.
        assertTrue(shown.stream().noneMatch(s -> s.equals("FUEL") || s.startsWith("XPDR") || s.startsWith("CH ") || s.startsWith("PITCH")), shown.toString());

        // The new mask replaces the old one entirely, so the compass and speed must disappear.
        configure(control, 0xFF3366CC, true, HudFeatureConfig.FUEL | HudFeatureConfig.TRANSPONDER | HudFeatureConfig.WEAPONS | HudFeatureConfig.ATTITUDE);
        shown = Pilot.texts(Pilot.hud(25));
        // With no fuel source linked and nothing tracked, these parts show their empty readings.
        assertTrue(shown.containsAll(List.of("FUEL", "NO SOURCE LINKED", "XPDR [xxxx]", "TGRTS: 0", "CH 0", "PITCH 0\u00b0", "ROLL  0\u00b0")), shown.toString());
        assertFalse(shown.contains("^") || shown.contains("SPD  0.0 m/s"), shown.toString());

        // With the enable flag false, even ALL draws none of these parts over 5 ticks.
        configure(control, 0xFF3366CC, false, HudFeatureConfig.ALL);
        shown = Pilot.texts(Pilot.hud(5));
        assertEquals(List.of(), shown.stream().filter(s -> s.equals("FUEL") || s.equals("^") || s.startsWith("CH ")).toList());
    }
}

/*
 * Drives the HUD settings screen end to end: the held tool is used on a vehicle control node,
 * which must open HudColorScreen, and then key and click input on that screen is checked against
 * the tag data kept on the node. The first pass types a malformed colour and presses done, which
 * must keep the screen open, write no HudColor key and show the format hint a tick later. The
 * second pass appends one digit, toggles the compass and HUD buttons and presses done, after which
 * the screen closes and the node holds the colour, the disabled flag and the feature mask.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.hud.HudColorScreen;
import com.weldaTo.compat.hud.HudFeatureConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.Test;

class HudColorTest {
    /**
     * Clicks one pixel inside the widget's top-left corner, so the point lies within its bounds
     * whatever its size, using button 0.
     */
    private static void click(Screen screen, AbstractWidget w) { screen.m_6375_(w.getX() + 1, w.getY() + 1, 0); }

    /**
     * Matches the message text exactly, so a toggle button is found only while it still shows that
     * label; throws if no widget matches.
     */
    private static AbstractWidget widget(Screen screen, String label) {
        return screen.standInWidgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void theConfigureToolOnTheControlNodeOpensTheHudScreenWhoseColourPartsAndSwitchAreKeptOnTheNode() {
        // Each test works at its own far-apart coordinates so blocks and entities left by other
        // tests in the shared level do not interfere.
        BlockPos control = new BlockPos(8200, 64, 8000);
        // The returned tag is the node's data that the done button writes to, so the assertions
        // below read it directly.
        CompoundTag node = Radars.put(control, "vehicle_control_node");
        // The player stands two blocks on the -Z side of the node.
        Play.holding(Pilot.vw("control_shifter"), control.m_7918_(0, 0, -2));
        Minecraft mc = Minecraft.m_91087_();
        // Uses the held item on the node's centre, hitting its north face, through the client's
        // game mode.
        mc.f_91072_.standInUseItemOn(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(control), Direction.NORTH, control, false));
        Screen screen = assertInstanceOf(HudColorScreen.class, mc.f_91080_);

        for (int i = 0; i < 7; i++) screen.m_7933_(259, 0, 0); // backspace over "#55FF55"
        // "#FFFFF" has five hex digits, which fits neither format named in the hint checked below.
        for (char c : "#FFFFF".toCharArray()) screen.m_5534_(c, 0);
        click(screen, widget(screen, "gui.done"));
        assertSame(screen, mc.f_91080_); // a bad colour is refused: nothing is sent and the screen stays
        assertFalse(node.m_128441_("HudColor"));
        // The format message is checked after one tick, in the texts of the last screen shown.
        Play.tick(1);
        assertTrue(StandInLauncher.lastScreen().standInTexts().contains("Use #RRGGBB or #AARRGGBB"));

        // The first EditBox is the colour field; clicking it gives it focus again so the keys
        // below reach it.
        EditBox box = (EditBox) screen.standInWidgets().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        click(screen, box);
        screen.m_7933_(269, 0, 0); // end
        screen.m_5534_('F', 0); // white
        // Each toggle is found by its current label, so these clicks must run before the labels
        // change; together they clear the compass bit and turn the HUD off.
        click(screen, widget(screen, "Compass: ON"));
        click(screen, widget(screen, "HUD: ON"));
        click(screen, widget(screen, "gui.done"));
        assertNull(mc.f_91080_);
        // "#FFFFF" plus 'F' gives "#FFFFFF", six digits, which is stored as 0xFFFFFFFF, so a
        // six-digit colour gets a full alpha byte.
        assertEquals(0xFFFFFFFF, node.m_128451_("HudColor"));
        assertFalse(node.m_128471_("HudEnabled"));
        // Only the COMPASS bit is cleared from ALL; every other feature stays set.
        assertEquals(HudFeatureConfig.ALL & ~HudFeatureConfig.COMPASS, node.m_128451_("HudFeatureMask"));
        // Replaces the held tool so it does not carry into later tests that share the player.
        Play.holding(ItemStack.f_41583_, control.m_7918_(0, 0, -2));
    }
}

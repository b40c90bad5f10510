/*
 * Checks that using the heavy combat helmet puts it in the head slot. The next HUD must then hold
 * exactly one blit of the visor texture, spanning 427 by 240, and no such blit after the head slot
 * is emptied.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.standin.StandInLauncher;
import org.junit.jupiter.api.Test;

class HeavyCombatHelmetTest {
    /**
     * Collects the blits of the helmet visor image from the last HUD; the tests check both how
     * many there are and their size.
     */
    private static List<GuiGraphics.Draw> visor() {
        return StandInLauncher.lastHud().standInDraws().stream()
                .filter(d -> d.kind().equals("blit") && d.texture().toString().equals("wariumtactics:textures/misc/heavy_helmet_visor.png")).toList();
    }

    @Test
    void aWornHeavyCombatHelmetDrawsItsVisorOverTheWholeScreenOnce() {
        ServerPlayer p = Play.holding(new ItemStack(ModItems.HEAVY_COMBAT_HELMET.get()), new BlockPos(5600, 64, 5600));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        assertEquals(ModItems.HEAVY_COMBAT_HELMET.get(), p.m_6844_(EquipmentSlot.HEAD).m_41720_());
        // One tick so a HUD frame is drawn with the helmet worn.
        Play.tick(1);
        List<GuiGraphics.Draw> drawn = visor();
        assertEquals(1, drawn.size());
        GuiGraphics.Draw d = drawn.get(0);
        // 427 x 240 gui pixels is wider than 16:9, so the visor spans the width and overflows the height.
        assertEquals(427, d.x2() - d.x1());
        assertEquals(240, d.y2() - d.y1());

        p.standInSetItemSlot(EquipmentSlot.HEAD, ItemStack.f_41583_);
        Play.tick(1);
        // After the slot is emptied and a tick passes, no visor blit remains, so it is drawn only
        // while the helmet is worn.
        assertTrue(visor().isEmpty());
    }
}

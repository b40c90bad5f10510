/*
 * Shows one short orange text message above the hotbar for a set number of client ticks. show
 * replaces any current message and restarts the countdown. The end phase of each client tick
 * decrements the countdown and clears the message at zero, and the overlay draws only while both
 * are set.
 */
package com.weldaTo.compat.rscamera;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class RsCameraLinkFeedbackClient {
    private static Component message = null;
    private static int ticksLeft = 0;

    public static void show(Component msg, int ticks) {
        message = msg;
        // At least one tick: show(msg, 0) still displays until the next tick end.
        ticksLeft = Math.max(1, ticks);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (ticksLeft > 0) ticksLeft--;
        if (ticksLeft <= 0) message = null;
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (message == null || ticksLeft <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91062_ == null) return;

        GuiGraphics gg = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        int x = sw / 2;
        int y = sh - 68; // above the hotbar area
        int color = 0xFFFFAA00; // orange
        gg.m_280653_(font, message, x, y, color);
    }
}

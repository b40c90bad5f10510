/*
 * Draws a client HUD line with the active C4 count for DISPLAY_TICKS client ticks after each show
 * call, plus an arming line while C4ArmingState reports arming. show refills a shared static
 * countdown, and the tick handler lowers it by one per tick and clears the arming flag when there
 * is no local player. The overlay handler reads both states every frame.
 */
package com.weldaTo.compat;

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
public final class C4ActiveCountClient {
	private static final int DISPLAY_TICKS = 60;
	private static int ticksVisible;

	private C4ActiveCountClient() {
	}

	public static void show() {
		ticksVisible = DISPLAY_TICKS;
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Client ticks fire in two phases; handling only END lowers the countdown once per tick.
		if (event.phase != TickEvent.Phase.END)
			return;
		if (ticksVisible > 0)
			ticksVisible--;
		// Drop the arming flag once there is no local player.
		if (Minecraft.m_91087_().f_91074_ == null)
			C4ArmingState.clear();
	}

	@SubscribeEvent
	public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null || minecraft.f_91062_ == null)
			return;
		GuiGraphics graphics = event.getGuiGraphics();
		Font font = minecraft.f_91062_;
		int x = minecraft.m_91268_().m_85445_() / 2;
		// Both lines are anchored at the horizontal middle of the screen, and the count line sits
		// 68 GUI units above the bottom edge.
		int counterY = minecraft.m_91268_().m_85446_() - 68;

		// Arming indicator with trailing dots, drawn just above the "x/4 C4 active" line.
		if (C4ArmingState.isArming()) {
			String arming = "Arming" + ".".repeat(C4ArmingState.getDots());
			graphics.m_280653_(font, Component.m_237113_(arming), x, counterY - 11, 0xFF55FF55);
		}

		if (ticksVisible <= 0)
			return;
		graphics.m_280653_(font, Component.m_237113_(C4ActiveCountState.getActiveCount() + "/4 C4 active"), x,
				counterY, 0xFFE0E0E0);
	}
}

/*
 * Replaces the vanilla crosshair overlay with four white corner brackets around the screen centre.
 * The swap happens only when a local player exists, the camera-type m_90612_() check passes and
 * the main hand holds a KS23.
 */
package com.weldaTo.client.ks23;

import com.weldaTo.compat.ks23.Ks23AnimatedItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Custom four-corner crosshair while looking through the KS23 first-person view.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class Ks23HudClientEvents {

	@SubscribeEvent
	public static void onRenderCrosshair(RenderGuiOverlayEvent.Pre event) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) {
			return;
		}
		if (!mc.f_91066_.m_92176_().m_90612_()) {
			return;
		}

		ItemStack inHand = mc.f_91074_.m_21205_();
		if (!(inHand.m_41720_() instanceof Ks23AnimatedItem)) {
			return;
		}

		// Only the crosshair overlay is cancelled; every other overlay event passes through
		// unchanged.
		if (!event.getOverlay().id().equals(new ResourceLocation("minecraft", "crosshair"))) {
			return;
		}

		event.setCanceled(true);

		GuiGraphics gg = event.getGuiGraphics();
		int w = gg.m_280182_();
		int h = gg.m_280206_();
		// Integer division, so on an odd width such as 427 the centre rounds down to 213.
		int cx = w / 2;
		int cy = h / 2;

		int half = 7;
		int corner = 3;
		int t = 1;

		// With cx 213 and cy 120, the box spans x 206 to 220 and y 113 to 127, giving 14 pixels a
		// side.
		int L = cx - half;
		int R = cx + half;
		int T = cy - half;
		int B = cy + half;

		int color = 0xFFFFFFFF;

		// Top-left corner
		gg.m_280509_(L, T, L + corner, T + t, color);
		// Each corner is two fills: a corner-by-t horizontal bar and a t-by-corner vertical bar
		// that share the corner pixel.
		gg.m_280509_(L, T, L + t, T + corner, color);
		// Top-right corner
		gg.m_280509_(R - corner, T, R, T + t, color);
		// Offsetting by t and corner from R and B keeps the right and bottom strokes inside the
		// box edge.
		gg.m_280509_(R - t, T, R, T + corner, color);
		// Bottom-left corner
		gg.m_280509_(L, B - t, L + corner, B, color);
		gg.m_280509_(L, B - corner, L + t, B, color);
		// Bottom-right corner
		gg.m_280509_(R - corner, B - t, R, B, color);
		gg.m_280509_(R - t, B - corner, R, B, color);
	}
}

/*
 * Scales the computed field of view by AIM_FOV_MULT, for example 70 down to 52.5. This happens
 * only when a local player exists, the camera-type m_90612_() check passes, the main-hand item is
 * a KS23, and its tag holds KS23Aiming true. Any failed check returns early and leaves the event's
 * value untouched.
 */
package com.weldaTo.client.ks23;

import com.weldaTo.compat.ks23.Ks23AnimatedItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shrinks the game vertical FOV while aiming with a first-person view.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class Ks23FovClientEvents {

	/** Multiply default FOV while aiming (first-person only). */
	private static final float AIM_FOV_MULT = 0.75f;

	@SubscribeEvent
	public static void onComputeFov(ViewportEvent.ComputeFov event) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) {
			return;
		}
		if (!mc.f_91066_.m_92176_().m_90612_()) {
			return;
		}

		ItemStack main = mc.f_91074_.m_21205_();
		if (!(main.m_41720_() instanceof Ks23AnimatedItem)) {
			return;
		}
		// The m_41782_ check comes first, so a stack without a tag counts as not aiming.
		boolean aiming = main.m_41782_() && main.m_41783_().m_128471_("KS23Aiming");
		if (!aiming) {
			return;
		}

		event.setFOV(event.getFOV() * AIM_FOV_MULT);
	}
}

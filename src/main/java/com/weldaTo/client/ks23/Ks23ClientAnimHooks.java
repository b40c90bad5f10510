package com.weldaTo.client.ks23;

import com.weldaTo.compat.ks23.Ks23AnimatedItem;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Client handling of KS23 animation requests: stores the requested animation
 * and its end time on the held item stack.
 */
public final class Ks23ClientAnimHooks {
	private Ks23ClientAnimHooks() {
	}

	/**
	 * Length in game ticks. A null key gives 0, so the end time equals the current time; unknown
	 * keys get 10.
	 */
	private static int durationTicks(String key) {
		if (key == null) {
			return 0;
		}
		return switch (key) {
			case "rack" -> 20;
			case "reload" -> 15;
			case "fire" -> 5;
			default -> 10;
		};
	}

	/**
	 * Does nothing unless the entity is loaded on the client and holds a KS23 in its main hand.
	 */
	public static void onKs23Anim(int entityId, String animKey, long seq) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null) {
			return;
		}
		Entity e = mc.f_91073_.m_6815_(entityId);
		if (!(e instanceof LivingEntity le)) {
			return;
		}
		ItemStack stack = le.m_21205_();
		if (!(stack.m_41720_() instanceof Ks23AnimatedItem)) {
			return;
		}
		CompoundTag tag = stack.m_41784_();
		long now = mc.f_91073_.m_46467_();
		// End time is based on the level's game time
		tag.m_128356_("ks23AnimSeq", seq);
		// A null key is stored as an empty string.
		tag.m_128359_("ks23GeckoAnim", animKey == null ? "" : animKey);
		tag.m_128359_("ks23GeckoPlaying", "empty");
		// For example, a "rack" at game time 1000 ends at 1020.
		tag.m_128356_("ks23ClientAnimEnd", now + durationTicks(animKey));
	}
}

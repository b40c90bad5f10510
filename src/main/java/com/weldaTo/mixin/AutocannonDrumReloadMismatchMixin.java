/*
 * Sends a player a message when the ammunition they hold differs from the type already stored in
 * an autocannon drum. It runs at the head of the reload procedure without cancelling it. It reads
 * the AmmoType string from the block entity at the given position and compares it with the type
 * that ammoType maps from the held item.
 */
package com.weldaTo.mixin;

import net.mcreator.crustychunks.init.CrustyChunksModItems;
import net.mcreator.crustychunks.procedures.AutocannonDrumReloadProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AutocannonDrumReloadProcedure.class, remap = false)
public abstract class AutocannonDrumReloadMismatchMixin {
	@Inject(method = "execute", at = @At("HEAD"), remap = false)
	private static void wariumtactics$showMismatchedAmmo(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (world.m_5776_() || !(entity instanceof Player player))
			return;
		BlockEntity blockEntity = world.m_7702_(BlockPos.m_274561_(x, y, z));
		if (blockEntity == null)
			return;
		String storedType = blockEntity.getPersistentData().m_128461_("AmmoType");
		// An empty or "Null" stored type is treated as nothing to conflict with, so no message is
		// sent.
		if (storedType.isEmpty() || "Null".equals(storedType))
			return;
		// The stack from m_21205_ takes precedence, and m_21206_ is consulted only when the first
		// maps to no type. If neither maps, nothing is sent.
		String heldType = ammoType(player.m_21205_());
		if (heldType == null)
			heldType = ammoType(player.m_21206_());
		if (heldType != null && !storedType.equals(heldType))
			player.m_5661_(Component.m_237113_("Different ammunition type loaded"), true);
	}

	/**
	 * Maps five item kinds to the drum's type strings. For example, HUGE_HE_BULLET gives "SmallHE"
	 * and SMALL_AP_SHELL gives "LargeAP". Any other item returns null, which the caller treats as
	 * no ammunition held.
	 */
	private static String ammoType(ItemStack stack) {
		Item item = stack.m_41720_();
		if (item == CrustyChunksModItems.HUGE_BULLET.get())
			return "Small";
		if (item == CrustyChunksModItems.HUGE_HE_BULLET.get())
			return "SmallHE";
		if (item == CrustyChunksModItems.SMALL_SHELL.get())
			return "Large";
		if (item == CrustyChunksModItems.SMALL_FLAK_SHELL.get())
			return "LargePF";
		if (item == CrustyChunksModItems.SMALL_AP_SHELL.get())
			return "LargeAP";
		return null;
	}
}

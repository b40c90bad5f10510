/*
 * Takes over the grenade launcher reload procedure for the custom shells, with the launcher held
 * in either hand. If a custom shell is loaded and the other hand is empty, the shell is dropped as
 * an item. If the launcher is unloaded, it takes one flashbang, incendiary or gas shell from the
 * other hand. Both paths set the reload animation, play a sound, start an item cooldown and cancel
 * the original; every other case falls through to it. The Loaded, AmmoType and WT_ShellType keys
 * written here are the ones the fire mixin reads.
 */
package com.weldaTo.mixin;

import com.weldaTo.ModItems;

import net.mcreator.crustychunks.procedures.GrenadeLauncherReloadProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GrenadeLauncherReloadProcedure.class, remap = false)
public class GrenadeLauncherReloadProcedureMixin {

	private static final ResourceLocation GRENADE_LAUNCHER_ID = new ResourceLocation("crusty_chunks", "grenade_launcher");

	private static final ResourceLocation RELOAD_SOUND_ID = new ResourceLocation("crusty_chunks", "revolverreload");

	private static final String NBT_LOADED = "Loaded";
	private static final String NBT_AMMO_TYPE = "AmmoType";
	private static final String NBT_WT_SHELL = "WT_ShellType";

	private static final int AMMO_FLASHBANG = 2;
	private static final int AMMO_INCENDIARY = 3;
	private static final int AMMO_GAS = 4;

	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private static void wt$reload(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (!(entity instanceof LivingEntity living))
			return;

		// The main hand is checked first. With launchers in both hands, the off-hand one is
		// treated as ammo, gets -1 and falls through.
		ItemStack launcher = living.m_21205_();
		boolean launcherInMain = true;
		if (!isGrenadeLauncher(launcher)) {
			launcher = living.m_21206_();
			launcherInMain = false;
			if (!isGrenadeLauncher(launcher))
				return;
		}

		ItemStack ammoStack = launcherInMain
				? living.m_21206_()
				: living.m_21205_();

		CompoundTag tag = launcher.m_41784_();

		// Loaded launcher: find the shell to give back, from AmmoType first, then from the text
		// form.
		if (tag.m_128471_(NBT_LOADED)) {
			Item loadedCustomShell = shellForAmmoType((int) tag.m_128459_(NBT_AMMO_TYPE));
			if (loadedCustomShell == null) {
				String wtShell = tag.m_128461_(NBT_WT_SHELL);
				loadedCustomShell = shellForLegacyType(wtShell);
			}
			// A load that is not a custom shell falls through to the original procedure.
			if (loadedCustomShell == null)
				return;

			// The other hand must be empty before unloading.
			if (!ammoStack.m_41619_())
				return;

			// Only the server spawns the dropped shell; the 10-tick pickup delay keeps it from
			// being picked up at once.
			if (world instanceof ServerLevel server) {
				ItemEntity dropped = new ItemEntity(server, x, y, z, new ItemStack(loadedCustomShell));
				dropped.m_32010_(10);
				server.m_7967_(dropped);
			}

			clearLoadedState(tag);
			// clearLoadedState leaves the text form alone, so it is blanked here.
			tag.m_128359_(NBT_WT_SHELL, "");
			tag.m_128359_("geckoAnim", "Reload");
			playReloadSound(world, x, y, z);
			// Unloading costs 40 ticks of cooldown; loading costs 50.
			applyCooldown(living, launcher, 40);
			ci.cancel();
			return;
		}

		int ammoType = ammoTypeForStack(ammoStack);
		if (ammoType == -1)
			return;

		// Both forms are written so either reader finds the shell, e.g. a gas shell stores 4.0 and
		// "GS".
		tag.m_128379_(NBT_LOADED, true);
		tag.m_128347_(NBT_AMMO_TYPE, ammoType);
		tag.m_128359_(NBT_WT_SHELL, legacyTypeForAmmoType(ammoType));
		tag.m_128359_("geckoAnim", "Reload");
		// Removes one shell from the other-hand stack.
		ammoStack.m_41774_(1);
		playReloadSound(world, x, y, z);
		applyCooldown(living, launcher, 50);
		ci.cancel();
	}

	/**
	 * Returns -1 when there is no custom shell, including for an empty hand.
	 */
	private static int ammoTypeForStack(ItemStack stack) {
		if (stack == null || stack.m_41619_())
			return -1;

		if (stack.m_41720_() == ModItems.FLASHBANG_SHELL.get())
			return AMMO_FLASHBANG;
		if (stack.m_41720_() == ModItems.INCENDIARY_GRENADE_SHELL.get())
			return AMMO_INCENDIARY;
		if (stack.m_41720_() == ModItems.GAS_GRENADE_SHELL.get())
			return AMMO_GAS;
		return -1;
	}

	private static Item shellForAmmoType(int ammoType) {
		if (ammoType == AMMO_FLASHBANG)
			return ModItems.FLASHBANG_SHELL.get();
		if (ammoType == AMMO_INCENDIARY)
			return ModItems.INCENDIARY_GRENADE_SHELL.get();
		if (ammoType == AMMO_GAS)
			return ModItems.GAS_GRENADE_SHELL.get();
		return null;
	}

	/**
	 * Returns an empty string for unknown codes; here it is only called with a valid code.
	 */
	private static String legacyTypeForAmmoType(int ammoType) {
		if (ammoType == AMMO_FLASHBANG)
			return "FB";
		if (ammoType == AMMO_INCENDIARY)
			return "IC";
		if (ammoType == AMMO_GAS)
			return "GS";
		return "";
	}

	private static Item shellForLegacyType(String type) {
		if ("FB".equals(type))
			return ModItems.FLASHBANG_SHELL.get();
		if ("IC".equals(type))
			return ModItems.INCENDIARY_GRENADE_SHELL.get();
		if ("GS".equals(type))
			return ModItems.GAS_GRENADE_SHELL.get();
		return null;
	}

	private static void clearLoadedState(CompoundTag tag) {
		tag.m_128379_(NBT_LOADED, false);
		tag.m_128347_(NBT_AMMO_TYPE, 0.0);
	}

	/**
	 * The cooldown is set per item type, so it covers every launcher the player holds; non-players
	 * get none.
	 */
	private static void applyCooldown(LivingEntity living, ItemStack launcher, int ticks) {
		if (living instanceof Player player)
			player.m_36335_().m_41524_(launcher.m_41720_(), ticks);
	}

	/**
	 * On a server level the sound is sent to nearby players; on a client it plays locally with no
	 * distance delay.
	 */
	private static void playReloadSound(LevelAccessor world, double x, double y, double z) {
		if (!(world instanceof Level level))
			return;

		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(RELOAD_SOUND_ID);
		if (sound == null)
			return;

		if (!level.f_46443_)
			level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.NEUTRAL, 1f, 0.8f);
		else
			level.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, 1f, 0.8f, false);
	}

	/**
	 * An empty stack never counts as a launcher.
	 */
	private static boolean isGrenadeLauncher(ItemStack stack) {
		if (stack == null || stack.m_41619_())
			return false;
		return stack.m_41720_() == ForgeRegistries.ITEMS.getValue(GRENADE_LAUNCHER_ID);
	}
}

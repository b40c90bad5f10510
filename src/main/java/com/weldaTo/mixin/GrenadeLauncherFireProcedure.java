/*
 * Takes over the grenade launcher fire procedure at its start when the launcher is loaded with a
 * custom shell (flashbang, incendiary or gas). It spawns the matching shell entity at the
 * shooter's eyes, plays three firing sounds, kicks the shooter's view, clears the loaded state and
 * cancels the original. Any other ammo, an unloaded launcher or a client world falls through to
 * the original procedure. The NBT keys and ammo codes match the ones the reload mixin writes.
 */
package com.weldaTo.mixin;

import com.weldaTo.FlashbangShellEntity;
import com.weldaTo.GasGrenadeShellEntity;
import com.weldaTo.IncendiaryGrenadeShellEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = net.mcreator.crustychunks.procedures.GrenadeLauncherFireProcedure.class, remap = false)
public class GrenadeLauncherFireProcedure {

	private static final String NBT_LOADED = "Loaded";
	private static final String NBT_AMMO_TYPE = "AmmoType";
	/**
	 * Text form of the shell type ("FB", "IC" or "GS"), read when AmmoType holds no custom code.
	 */
	private static final String NBT_WT_SHELL = "WT_ShellType";

	/**
	 * Numeric AmmoType codes handled here; any other code is left to the original fire logic.
	 */
	private static final int AMMO_FLASHBANG = 2;
	private static final int AMMO_INCENDIARY = 3;
	private static final int AMMO_GAS = 4;

	private static final float MUZZLE_VELOCITY = 3.5f;

	private static final ResourceLocation BLOOP_SOUND_ID = new ResourceLocation("crusty_chunks", "bloop");
	private static final ResourceLocation SHOT_SOUND_ID = new ResourceLocation("crusty_chunks", "autocannonshot");
	private static final ResourceLocation DISTANT_SOUND_ID = new ResourceLocation("crusty_chunks", "explosionsmallfar");

	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private static void wt$fire(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack,
			CallbackInfo ci) {
		if (!(world instanceof ServerLevel level))
			return;
		if (!(entity instanceof LivingEntity shooter))
			return;
		if (itemstack == null || itemstack.m_41619_())
			return;

		CompoundTag tag = itemstack.m_41784_();
		// An unloaded launcher returns without cancelling, so the original procedure still runs.
		if (!tag.m_128471_(NBT_LOADED))
			return;

		int ammoType = resolveAmmoType(tag);
		if (ammoType != AMMO_FLASHBANG
				&& ammoType != AMMO_INCENDIARY
				&& ammoType != AMMO_GAS
		)
			return;

		// With anything in the off hand the shot is refused and the original is cancelled too, so
		// nothing fires; the true flag sends the message to the action bar.
		if (!shooter.m_21206_().m_41619_()) {
			if (shooter instanceof Player player)
				player.m_5661_(Component.m_237113_("\u00A74Weapon requires 2 hands to fire."), true);
			ci.cancel();
			return;
		}

		Projectile proj = createProjectile(ammoType, level, shooter);
		if (proj == null)
			return;

		// The shell spawns 0.1 below eye height, e.g. a standing player at y 64 with eye height
		// 1.62 gives y 65.52.
		proj.m_6034_(
				shooter.m_20185_(),
				(shooter.m_20186_() - 0.1) + shooter.m_20192_(),
				shooter.m_20189_()
		);

		Vec3 look = shooter.m_20154_();
		// Sprinting widens the random spread from 5 to 9.
		float inaccuracy = shooter.m_20142_() ? 9.0f : 5.0f;
		proj.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, MUZZLE_VELOCITY, inaccuracy);
		level.m_7967_(proj);

		itemstack.m_41784_().m_128359_("geckoAnim", "fire");

		playFiringSounds(level, x, y, z);
		applyLauncherKick(shooter);

		// Clear shell/loaded state after firing.
		tag.m_128379_(NBT_LOADED, false);
		tag.m_128347_(NBT_AMMO_TYPE, 0.0);
		// Blanking the text form as well stops resolveAmmoType from falling back to it and firing
		// again without a reload.
		tag.m_128359_(NBT_WT_SHELL, "");

		// Cancelling skips the original fire logic, so only this projectile is launched.
		ci.cancel();
	}

	/**
	 * Prefers the numeric AmmoType, truncated to int. If that is not a custom code, it maps the
	 * text form, e.g. AmmoType 0 with "IC" gives 3. Otherwise it returns the raw code, which the
	 * caller rejects.
	 */
	private static int resolveAmmoType(CompoundTag tag) {
		int ammoType = (int) tag.m_128459_(NBT_AMMO_TYPE);
		if (ammoType == AMMO_FLASHBANG
				|| ammoType == AMMO_INCENDIARY
				|| ammoType == AMMO_GAS)
			return ammoType;

		String wtShell = tag.m_128461_(NBT_WT_SHELL);
		if ("FB".equals(wtShell))
			return AMMO_FLASHBANG;
		if ("IC".equals(wtShell))
			return AMMO_INCENDIARY;
		if ("GS".equals(wtShell))
			return AMMO_GAS;

		return ammoType;
	}

	/**
	 * Returns null for any code other than the three custom ones.
	 */
	private static Projectile createProjectile(int ammoType, ServerLevel level, LivingEntity shooter) {
		if (ammoType == AMMO_FLASHBANG)
			return new FlashbangShellEntity(level, shooter);
		if (ammoType == AMMO_INCENDIARY)
			return new IncendiaryGrenadeShellEntity(level, shooter);
		if (ammoType == AMMO_GAS)
			return new GasGrenadeShellEntity(level, shooter);
		return null;
	}

	/**
	 * Plays three layered sounds at the shot position with randomised pitch; volumes above 1 widen
	 * the range at which each can be heard.
	 */
	private static void playFiringSounds(ServerLevel level, double x, double y, double z) {
		play(level, x, y, z, BLOOP_SOUND_ID, SoundSource.PLAYERS, 5.0f,
				Mth.m_216267_(level.f_46441_, 0.9f, 0.95f));

		play(level, x, y, z, SHOT_SOUND_ID, SoundSource.PLAYERS, 15.0f,
				Mth.m_216267_(level.f_46441_, 0.85f, 0.9f));

		play(level, x, y, z, DISTANT_SOUND_ID, SoundSource.PLAYERS, 40.0f,
				Mth.m_216267_(level.f_46441_, 0.95f, 1.5f));
	}

	/**
	 * Returns silently if the sound id is not registered. The null player means every nearby
	 * player hears it, the shooter included.
	 */
	private static void play(Level level, double x, double y, double z,
			ResourceLocation id, SoundSource source, float volume, float pitch) {
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(id);
		if (sound == null)
			return;
		level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, source, volume, pitch);
	}

	private static void applyLauncherKick(LivingEntity shooter) {
		/*
		 * Random yaw jitter plus an upward pitch kick, copied onto head/body
		 * and previous rotations so it applies without interpolation.
		 */
		shooter.m_146922_(shooter.m_146908_() + Mth.m_216267_(shooter.m_217043_(), -8.0F, 8.0F));
		// Subtracting from pitch tilts the view upward by 12 to 14 degrees.
		shooter.m_146926_(shooter.m_146909_() - Mth.m_216267_(shooter.m_217043_(), 12.0F, 14.0F));
		shooter.m_5616_(shooter.m_146908_());
		shooter.f_20883_ = shooter.m_146908_();
		shooter.f_19859_ = shooter.m_146908_();
		shooter.f_19860_ = shooter.m_146909_();
		shooter.f_20886_ = shooter.m_146908_();
	}
}

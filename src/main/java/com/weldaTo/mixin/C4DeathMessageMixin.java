/*
 * Swaps the death message a CombatTracker returns for a translatable C4 message when its entity is
 * flagged. It hooks the head of getDeathMessage and sets the return value, which cancels the
 * normal message building. The entity's name component is passed as the single argument.
 */
package com.weldaTo.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the death message with the C4 one when the dying entity carries the
 * WT_C4WasBomb persistent flag.
 */
@Mixin(CombatTracker.class)
public abstract class C4DeathMessageMixin {

	/**
	 * This is the tracked living entity whose persistent data is checked and whose name fills the
	 * message.
	 */
	@Shadow
	@Final
	private LivingEntity f_19277_;

	@Inject(method = "getDeathMessage", at = @At("HEAD"), cancellable = true)
	private void wariumtactics$c4BombDeathMessage(CallbackInfoReturnable<Component> cir) {
		if (f_19277_.getPersistentData().m_128471_("WT_C4WasBomb")) {
			cir.setReturnValue(
					Component.m_237110_(
							"death.attack.wariumtactics.c4_bomb",
							new Object[] { f_19277_.m_5446_() }
					)
			);
		}
	}
}

/*
 * Beneficial effect that runs on every tick of its duration; on the server it pulses a short
 * hidden effect onto the player and passes -0.01 to their food data each tick.
 */
package com.weldaTo;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmokingEffect extends MobEffect {

    public SmokingEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x707070);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!entity.m_9236_().f_46443_ && entity instanceof Player player) {
            int duration = player.m_21124_(this).m_19557_();
            // Assumes the 1200-tick duration SmokingHandler applies, so elapsed counts up from 0;
            // the first 100 ticks of every 300 get the pulse, so 1150 remaining gives 50 and
            // applies it, while 1100 gives 100 and skips it.
            int elapsed = 1200 - duration;
            if (elapsed % 300 < 100) {
                // Lasts 20 ticks and is reapplied on each qualifying tick, with all three flags
                // off so it shows no particles or icon.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 20, 0, false, false, false));
            }
            player.m_36324_().m_38703_(-0.01f);
        }
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        return Collections.emptyList();
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}

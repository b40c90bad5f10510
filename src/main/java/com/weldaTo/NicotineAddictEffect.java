/*
 * Harmful effect that, at fixed points in its duration, may give a player three further effects on
 * the server; m_6584_ picks those ticks and m_6742_ rolls the chance.
 */
package com.weldaTo;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class NicotineAddictEffect extends MobEffect {

    public NicotineAddictEffect() {
        super(MobEffectCategory.HARMFUL, 0x3B2A1A);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!entity.m_9236_().f_46443_ && entity instanceof Player player) {
            // 25% chance on each scheduled tick; a hit applies all three effects for 6000 ticks at
            // amplifier 0.
            if (entity.m_217043_().m_188501_() < 0.25f) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 6000, 0));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 6000, 0));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6000, 0));
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // With the 72000-tick instance that SmokingHandler applies, this fires at 60000, 48000,
        // 36000, 24000 and 12000 ticks remaining, giving five rolls; 72000 itself is excluded by
        // the strict bound.
        return duration > 0 && duration < 72000 && (duration % 12000 == 0);
    }
}

/*
 * Wraps another sound instance and passes every query through to it except volume, which it scales
 * by the flashbang muting state read from FlashbangClientHandler. The factor is computed each time
 * volume is read, from the remaining mute ticks over the starting count times the flash strength,
 * and it is clamped to between 0 and 1. FlashbangClientHandler creates these wrappers for sounds
 * played while muting is active.
 */
package com.weldaTo;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

/**
 * A proxy SoundInstance that wraps another SoundInstance and overrides
 * the getVolume method to reduce the volume based on flashbang effects.
 */
public class MutedSoundInstance implements SoundInstance {
    /**
     * The wrapped sound answers every query except volume.
     */
    private final SoundInstance original;
    
    public MutedSoundInstance(SoundInstance original) {
        this.original = original;
    }
    
    @Override
    public ResourceLocation m_7904_() {
        return original.m_7904_();
    }

    @Override
    @Nullable
    public WeighedSoundEvents m_6775_(SoundManager soundManager) {
        return original.m_6775_(soundManager);
    }

    @Override
    public Sound m_5891_() {
        return original.m_5891_();
    }

    @Override
    public SoundSource m_8070_() {
        return original.m_8070_();
    }

    @Override
    public boolean m_7775_() {
        return original.m_7775_();
    }

    @Override
    public boolean m_7796_() {
        return original.m_7796_();
    }

    @Override
    public int m_7766_() {
        return original.m_7766_();
    }
    
    /**
     * Override the volume to account for flashbang muting effect
     */
    @Override
    public float m_7769_() {
        // The three values are read fresh on each call, so the reduction eases off as the handler
        // counts the mute ticks down.
        float duration = (float)FlashbangClientHandler.getMuteDuration();
        float maxDuration = (float)FlashbangClientHandler.getMaxMuteDuration();
        float strength = FlashbangClientHandler.getFlashStrength();
        
        float alpha = 0.0f;
        // A zero maximum means no flashbang has set a mute time, so alpha stays 0 and the volume
        // is unchanged. The check also prevents division by zero.
        if (maxDuration > 0) {
            alpha = (duration / maxDuration) * strength;
        }
        
        // Clamp alpha between 0 and 1
        if (alpha > 1.0f) alpha = 1.0f;
        // Alpha can only go below zero if the stored strength is negative. For muteDuration 90 of
        // 180 with strength 0.6, alpha is 0.3 and the volume becomes 70% of the original. At the
        // moment of the flash with strength 1, the volume is 0.
        if (alpha < 0.0f) alpha = 0.0f;
        
        // Apply volume reduction based on flashbang effect
        // Higher alpha = more muting = lower volume
        return original.m_7769_() * (1.0f - alpha);
    }

    @Override
    public float m_7783_() {
        return original.m_7783_();
    }

    @Override
    public double m_7772_() {
        return original.m_7772_();
    }

    @Override
    public double m_7780_() {
        return original.m_7780_();
    }

    @Override
    public double m_7778_() {
        return original.m_7778_();
    }

    @Override
    public SoundInstance.Attenuation m_7438_() {
        return original.m_7438_();
    }
}

/*
 * A sound whose f_119573_ follows the flash state read from FlashbangClientHandler on each call,
 * and which ends itself once the remaining flash duration is 0 or less.
 */
package com.weldaTo;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class TinnitusSoundInstance extends AbstractTickableSoundInstance {

    public TinnitusSoundInstance(SoundEvent soundEvent) {
        super(soundEvent, SoundSource.PLAYERS, RandomSource.m_216327_());

        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 1.0f;
        this.f_119574_ = 1.0f;
        this.f_119582_ = true;
    }

    @Override
    public void m_7788_() {
        int flashvalue = FlashbangClientHandler.getFlashDuration();
        int maxvalue = FlashbangClientHandler.getMaxFlashDuration();
        float strengthvalue = FlashbangClientHandler.getFlashStrength();

        // Stop the sound when the ear-ringing has fully faded
        if (flashvalue <= 0) {
            this.m_119609_();
            return;
        }

        // Remaining over maximum duration, times strength: 30 of 60 with strength 1.5 gives 0.75,
        // and anything above 1 is cut to 1 below.
        float alpha = (float) flashvalue / (float) maxvalue * strengthvalue;

        if (alpha > 1.0f) alpha = 1.0f;

        this.f_119573_ = alpha;
    }
}

/*
 * Plays a looping boss track positioned at a followed entity, with volume built from a fade level
 * and the local player's distance. Each tick it moves the sound to the entity, steps the fade up
 * or down by a flag that startFadeOut and stopFadeOut toggle, and stops itself once faded out or
 * once the entity is removed or dead.
 */
package com.weldaTo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public class BossMusicSoundInstance extends AbstractTickableSoundInstance {
    private final Entity entity;
    private boolean shouldFadeOut = false;
    /**
     * Fade level in the range 0 to 1, starting equal to the initial volume so the first tick has
     * no jump.
     */
    private float fadeVolume = 0.01f;
    private static final float FADE_SPEED = 0.005f; // Adjust for speed of transition
    private static final float MAX_DISTANCE = 100.0f;

    public BossMusicSoundInstance(SoundEvent sound, Entity entity) {
        super(sound, SoundSource.PLAYERS, RandomSource.m_216327_());
        this.entity = entity;
        this.f_119578_ = true; // Loop
        this.f_119579_ = 0; // No delay between loops
        this.f_119573_ = 0.01f; // Start quiet
        this.f_119574_ = 1.0f;
        this.f_119582_ = false; // Positioned in the world, not relative to the player
        this.f_119575_ = (float) entity.m_20185_();
        this.f_119576_ = (float) entity.m_20186_();
        this.f_119577_ = (float) entity.m_20189_();
    }

    public void startFadeOut() {
        this.shouldFadeOut = true;
    }
    
    public void stopFadeOut() {
        this.shouldFadeOut = false;
    }

    @Override
    public void m_7788_() {
        if (this.entity == null || this.entity.m_213877_() || !this.entity.m_6084_()) {
            // Stopping here ends the sound whatever the fade level; the manager then sees it
            // inactive and drops or replaces it.
            m_119609_(); // Stop if entity is gone or dead
            return;
        }

        this.f_119575_ = (float) this.entity.m_20185_();
        this.f_119576_ = (float) this.entity.m_20186_();
        this.f_119577_ = (float) this.entity.m_20189_();

        if (shouldFadeOut) {
            // From full volume, fade-out takes 200 ticks at 0.005 per tick and stops the sound on
            // reaching zero.
            fadeVolume -= FADE_SPEED;
            if (fadeVolume <= 0) {
                fadeVolume = 0;
                m_119609_();
            }
        } else {
            if (fadeVolume < 1.0f) {
                // Fade-in moves 0.01 per tick, so from 0.01 the full level is reached after about
                // 99 ticks.
                fadeVolume += FADE_SPEED * 2; // Fade in faster
                if (fadeVolume > 1.0f) fadeVolume = 1.0f;
            }
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            float dist = player.m_20270_(entity);
            // Volume falls linearly with distance: at 25 blocks the factor is 0.75, and from 100
            // blocks on it is clamped to 0 while the sound keeps playing.
            float distanceVolume = 1.0f - (dist / MAX_DISTANCE);
            if (distanceVolume < 0.0f) distanceVolume = 0.0f;
            
            this.f_119573_ = fadeVolume * distanceVolume;
        } else {
            this.f_119573_ = fadeVolume;
        }
    }
}

/*
 * Plays a siren block entity's sound from the block's centre. It stops once the block entity is
 * flagged by m_58901_ or is no longer powered. On each update the position is set again, and
 * loudness falls linearly with the local player's distance, reaching zero at 400 blocks.
 */
package com.weldaTo.client;

import com.weldaTo.SirenBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SirenSoundInstance extends AbstractTickableSoundInstance {
    private final BlockPos pos;
    private final SirenBlockEntity blockEntity;

    public SirenSoundInstance(SoundEvent sound, BlockPos pos, SirenBlockEntity blockEntity) {
        super(sound, SoundSource.BLOCKS, RandomSource.m_216327_());
        this.pos = pos;
        this.blockEntity = blockEntity;
        this.f_119575_ = pos.m_123341_() + 0.5;
        this.f_119576_ = pos.m_123342_() + 0.5;
        this.f_119577_ = pos.m_123343_() + 0.5;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 1.0F;
        this.f_119574_ = 1.0F;
        this.f_119582_ = false;
    }

    @Override
    public void m_7788_() {

        // After stopping here the instance is finished, and SirenSoundManager starts no
        // replacement until pruneStopped drops its entry.
        if (blockEntity.m_58901_() || !blockEntity.isPowered()) {
            this.m_119609_();
            return;
        }

        this.f_119575_ = pos.m_123341_() + 0.5;
        this.f_119576_ = pos.m_123342_() + 0.5;
        this.f_119577_ = pos.m_123343_() + 0.5;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player the previous fade value is kept.
        if (player != null) {
            double distanceSq = player.m_20275_(this.f_119575_, this.f_119576_, this.f_119577_);
            // Distance at which the siren is completely silent
            double maxSilentDist = 400.0;
            double maxSilentDistSq = maxSilentDist * maxSilentDist;

            // Comparing squared values skips the square root for anything at or beyond 400 blocks.
            if (distanceSq >= maxSilentDistSq) {
                this.f_119573_ = 0.0F;
            } else {
                // Linear fade-out to 400 blocks
                double dist = Math.sqrt(distanceSq);
                // At 100 blocks the value is 1 - 100/400 = 0.75; at 200 blocks it is 0.5.
                this.f_119573_ = (float)(1.0 - (dist / maxSilentDist));
            }
        }
    }
}

/*
 * A sound attached to a SirenBlockEntity that ends itself through m_119609_ once the entity
 * reports m_58901_ or stops being powered, and otherwise re-reads the block position and sets
 * f_119573_ from the local player's distance, falling to 0 at a distance of 400.
 */
package com.weldaTo;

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
        // Each of the three position fields gets the matching value from pos plus 0.5, half a
        // block in from pos itself.
        this.f_119575_ = pos.m_123341_() + 0.5;
        this.f_119576_ = pos.m_123342_() + 0.5;
        this.f_119577_ = pos.m_123343_() + 0.5;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 1.0f;
        this.f_119574_ = 1.0f;
        this.f_119582_ = false;
    }

    @Override
    public void m_7788_() {
        // Either condition stops the sound and returns before any update, so no position or
        // f_119573_ change follows for an unpowered siren.
        if (this.blockEntity.m_58901_() || !this.blockEntity.isPowered()) {
            this.m_119609_();
            return;
        }

        // Keep in sync with the actual block position
        this.f_119575_ = this.pos.m_123341_() + 0.5;
        this.f_119576_ = this.pos.m_123342_() + 0.5;
        this.f_119577_ = this.pos.m_123343_() + 0.5;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Adjust max hearing distance here
            double distSq = player.m_20275_(this.f_119575_, this.f_119576_, this.f_119577_);
            // f_119573_ falls off linearly with distance: distSq 40000 gives a distance of 200, so
            // f_119573_ = 1 - 200/400 = 0.5, and at 400 or beyond it is 0.
            double maxDist = 400.0;
            double maxDistSq = maxDist * maxDist;

            // Scale volume down to 0 at the very edge of hearing distance
            if (distSq >= maxDistSq) {
                this.f_119573_ = 0.0f;
            } else {
                this.f_119573_ = (float) (1.0 - Math.sqrt(distSq) / maxDist);
            }
        }
    }
}

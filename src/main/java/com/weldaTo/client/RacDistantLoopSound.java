/*
 * Plays one layer of a distant gunfire episode as a positional sound that follows the episode's
 * source. On each update it asks the episode whether its layer, the shot or the delayed muzzle, is
 * still due. It stops itself the first time the answer is no.
 */
package com.weldaTo.client;

import com.weldaTo.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class RacDistantLoopSound extends AbstractTickableSoundInstance {
    public enum Layer {
        SHOT,
        MUZZLE
    }

    private final RacDistantSoundController.Episode episode;
    private final Layer layer;

    public RacDistantLoopSound(RacDistantSoundController.Episode episode, Layer layer) {
        super(resolveSound(layer), SoundSource.BLOCKS, RandomSource.m_216327_());
        this.episode = episode;
        this.layer = layer;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 1.0f;
        this.f_119574_ = 1.0f;
        this.f_119582_ = false;
        syncPosition();
    }

    /**
     * The switch has no default, so a new Layer value will not compile until it is given a sound
     * here.
     */
    private static SoundEvent resolveSound(Layer layer) {
        return switch (layer) {
            case SHOT -> ModSounds.RAC_DISTANT_SHOT.get();
            case MUZZLE -> ModSounds.RAC_DISTANT_BRTTT.get();
        };
    }

    @Override
    public void m_7788_() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a client or level the episode's timing cannot be checked, so the instance stops
        // at once.
        if (minecraft == null || minecraft.f_91073_ == null) {
            m_119609_();
            return;
        }

        // Each merged shot replaces the episode's source, so the position is copied again before
        // the check.
        syncPosition();

        // This is the same level tick count the controller stores in firstShotTick and
        // lastShotTick, so the windows line up.
        long now = minecraft.f_91073_.m_46467_();
        boolean active = switch (layer) {
            case SHOT -> episode.shouldPlayShot(now);
            case MUZZLE -> episode.shouldPlayMuzzle(now);
        };

        // Nothing here re-activates the instance after m_119609_. A shot merged after the shot
        // layer stopped makes the episode start a new shot instance.
        if (!active) {
            m_119609_();
        }
    }

    private void syncPosition() {
        Vec3 source = episode.getSource();
        this.f_119575_ = source.f_82479_;
        this.f_119576_ = source.f_82480_;
        this.f_119577_ = source.f_82481_;
    }
}

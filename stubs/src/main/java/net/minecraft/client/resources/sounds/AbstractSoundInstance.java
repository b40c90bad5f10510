// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Sound instance holding its values in fields that subclasses set. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected Sound sound;
    protected float f_119573_ = 1.0F;   // volume
    protected float f_119574_ = 1.0F;   // pitch
    protected double f_119575_;         // x
    protected double f_119576_;         // y
    protected double f_119577_;         // z
    protected boolean f_119578_;        // looping
    protected int f_119579_;            // delay
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;        // relative

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this(event.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override public ResourceLocation m_7904_() { return location; }

    /**
     * When the event is unknown the sound is left null here; the game sets its empty sound
     * instead.
     */
    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        WeighedSoundEvents events = manager.standInEvents(location);
        sound = events == null ? null : events.standInPick(random);
        return events;
    }

    @Override public Sound m_5891_() { return sound; }
    @Override public SoundSource m_8070_() { return source; }
    @Override public boolean m_7775_() { return f_119578_; }
    @Override public boolean m_7796_() { return f_119582_; }
    @Override public int m_7766_() { return f_119579_; }
    /**
     * Volume and pitch come back as set, where the game multiplies them by values sampled from the
     * picked sound.
     */
    @Override public float m_7769_() { return f_119573_; }
    @Override public float m_7783_() { return f_119574_; }
    @Override public double m_7772_() { return f_119575_; }
    @Override public double m_7780_() { return f_119576_; }
    @Override public double m_7778_() { return f_119577_; }
    @Override public SoundInstance.Attenuation m_7438_() { return attenuation; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + location + "]"; }
}

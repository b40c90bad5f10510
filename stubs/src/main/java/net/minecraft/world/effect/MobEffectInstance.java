// Stand-in for Minecraft: only what this mod calls, kept plain. An effect with its remaining duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public MobEffect standInEffect() { return effect; }
    public int m_19557_() { return duration; }
    public int standInAmplifier() { return amplifier; }
    public boolean standInVisible() { return visible; }

    /** Takes over the other instance if it is stronger, or as strong and longer. */
    public boolean standInMerge(MobEffectInstance o) {
        if (o.amplifier > amplifier || o.amplifier == amplifier && o.duration > duration) {
            amplifier = o.amplifier; duration = o.duration; ambient = o.ambient; visible = o.visible; showIcon = o.showIcon;
            return true;
        }
        return false;
    }

    /** One tick: applies the effect when it asks to at this duration, then counts down. False once run out. */
    public boolean standInTick(LivingEntity entity) {
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            duration--;
        }
        return duration > 0;
    }

    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}

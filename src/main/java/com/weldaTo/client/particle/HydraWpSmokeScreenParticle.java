/*
 * A client-side smoke particle that lives a fixed 200 ticks, starts from half its spawn velocity
 * and changes its texture frame as it ages. Two providers share the sprite set they are given and
 * differ only in the size multiplier, 1.0 or 0.5, which scales both the particle's box and its
 * drawn size.
 */
package com.weldaTo.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class HydraWpSmokeScreenParticle extends TextureSheetParticle {
    /**
     * The lifetime does not depend on size, so particles from both providers last 200 ticks.
     */
    public static final int FIXED_LIFETIME_TICKS = 200;

    private final SpriteSet spriteSet;
    protected HydraWpSmokeScreenParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                                                          SpriteSet sprites, float sizeMultiplier) {
        super(level, x, y, z);
        this.spriteSet = sprites;

        // Scale and setup
        this.m_107250_(3.0F * sizeMultiplier, 45.0F * sizeMultiplier);

        // Multiplies the size inherited from the base particle by 25 at full size and by 12.5 at
        // half size.
        this.f_107663_ *= 25 * sizeMultiplier;
        this.f_107225_ = FIXED_LIFETIME_TICKS;
        this.f_172258_ = 0.05F;
        this.f_107219_ = true;

        // Dampen initial velocity
        this.f_107215_ = vx * 0.5;
        this.f_107216_ = vy * 0.5;
        this.f_107217_ = vz * 0.5;

        // Picks the frame for the current age, which is still 0 here, so the particle has a
        // texture before its first tick.
        this.m_108339_(sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // Runs the base tick first, which advances the age, so the frame chosen next matches the
        // new age.
        super.m_5989_();
        // Update texture by age
        this.m_108339_(this.spriteSet);
    }

    // Provider for the full-size version
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Provider(SpriteSet sprites) {
            this.spriteSet = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z, double vx, double vy, double vz) {
            // The particle type argument is not read, and every particle from this provider uses
            // the multiplier 1.0.
            return new HydraWpSmokeScreenParticle(level, x, y, z, vx, vy, vz, this.spriteSet, 1.0F);
        }
    }

    // Provider for the half-size version
    public static class SmallProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public SmallProvider(SpriteSet sprites) {
            this.spriteSet = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z, double vx, double vy, double vz) {
            // Same as the full-size provider except for the multiplier 0.5, which halves the box
            // and the drawn size but leaves the lifetime and velocity handling unchanged.
            return new HydraWpSmokeScreenParticle(level, x, y, z, vx, vy, vz, this.spriteSet, 0.5F);
        }
    }
}

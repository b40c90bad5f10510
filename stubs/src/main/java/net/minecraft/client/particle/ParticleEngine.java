// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;

/** Only its sprite-set registration shape (Forge's RegisterParticleProvidersEvent takes it). */
public class ParticleEngine {
    /** Makes a particle type's provider from the type's sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}

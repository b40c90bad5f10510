// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}

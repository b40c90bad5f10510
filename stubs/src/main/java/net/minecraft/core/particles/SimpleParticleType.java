// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String name;
    public SimpleParticleType(boolean overrideLimiter) { this("particle", overrideLimiter); }
    public SimpleParticleType(String name) { this(name, false); }
    private SimpleParticleType(String name, boolean overrideLimiter) { super(overrideLimiter); this.name = name; }
    @Override public ParticleType<?> m_6012_() { return this; }
    /**
     * Unlike the game's SimpleParticleType, this stub keeps a name and overrides toString, falling
     * back to that name when the type is not registered.
     */
    @Override public String toString() {
        var id = net.minecraftforge.registries.ForgeRegistries.PARTICLE_TYPES.getKey(this);
        return id != null ? id.toString() : name;
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A client-side particle: moves by its velocity, slowed by friction, until its lifetime ends. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double x, y, z;
    protected double f_107215_, f_107216_, f_107217_;   // velocity x, y, z
    protected int age;
    protected int f_107225_;                           // lifetime
    protected float f_172258_ = 0.98F;                 // friction
    protected boolean f_107219_ = true;                // has physics
    protected float width = 0.6F, height = 1.8F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x; this.y = y; this.z = z;
        this.f_107225_ = 20;
    }

    public abstract ParticleRenderType m_7556_();   // render type

    protected void m_107250_(float width, float height) { this.width = width; this.height = height; }   // size

    /** Tick: age, move, slow down; removed when its lifetime is over. */
    public void m_5989_() {
        if (age++ >= f_107225_) { removed = true; return; }
        x += f_107215_; y += f_107216_; z += f_107217_;
        f_107215_ *= f_172258_; f_107216_ *= f_172258_; f_107217_ *= f_172258_;
    }

    public boolean standInAlive() { return !removed; }
    public double standInX() { return x; }
    public double standInY() { return y; }
    public double standInZ() { return z; }
    public int standInAge() { return age; }
}

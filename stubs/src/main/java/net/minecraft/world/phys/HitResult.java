// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) { this.f_82445_ = location; }

    public Vec3 m_82450_() { return f_82445_; }
    public abstract Type m_6662_();
    public double m_82448_(net.minecraft.world.entity.Entity e) { return f_82445_.m_82531_(e.m_20185_(), e.m_20186_(), e.m_20189_()); }

    public enum Type { MISS, BLOCK, ENTITY }
}

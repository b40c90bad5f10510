// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;

public class DamageSources {
    public DamageSource m_269264_() { return new DamageSource("generic", null, null); }
    public DamageSource m_269093_(Explosion e) { return new DamageSource("explosion", e == null ? null : e.m_253049_(), e == null ? null : e.m_253049_()); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource("thrown", direct, causing); }
}

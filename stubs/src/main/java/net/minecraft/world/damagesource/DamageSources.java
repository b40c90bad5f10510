// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;

public class DamageSources {
    private static Holder<DamageType> type(String id) {
        return RegistryAccess.standIn().m_175515_(Registries.f_268580_).m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", id)));
    }
    public DamageSource m_269264_() { return new DamageSource(type("generic")); }
    /**
     * Always the explosion type, with one entity from the explosion as both direct and causing;
     * Minecraft uses player_explosion when both exist.
     */
    public DamageSource m_269093_(Explosion e) { return new DamageSource(type("explosion"), e == null ? null : e.m_253049_()); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(type("thrown"), direct, causing); }
    public DamageSource standInArrow(Entity arrow, Entity causing) { return new DamageSource(type("arrow"), arrow, causing); }
    public DamageSource m_269036_(Entity direct, Entity causing) { return new DamageSource(type("m_269036_"), direct, causing); }
}

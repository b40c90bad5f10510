// Stand-in for Minecraft: only what this mod calls, kept plain. Damage of a type, from a direct and a causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) { this.type = type; this.direct = direct; this.causing = causing; }
    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public String m_19385_() { return type.m_203334_().msgId(); }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.standInIs(key); }
    public Entity m_7640_() { return direct; }
    public Entity m_7639_() { return causing; }

    /** "death.attack.<id>" with the victim's name, or ".player" with the killer's name as well. */
    public Component m_6157_(LivingEntity victim) {
        String key = "death.attack." + m_19385_();
        Entity killer = causing != null ? causing : direct;
        return killer == null ? Component.m_237110_(key, victim.m_5446_()) : Component.m_237110_(key + ".player", victim.m_5446_(), killer.m_5446_());
    }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}

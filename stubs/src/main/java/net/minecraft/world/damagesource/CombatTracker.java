// Stand-in for Minecraft: only what this mod calls, kept plain. Remembers what last hurt an entity, for its death message.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity f_19277_;
    private DamageSource last;

    public CombatTracker(LivingEntity mob) { this.f_19277_ = mob; }

    public void standInRecordDamage(DamageSource source, float amount) { last = source; }
    public Component m_19293_() {   // death message
        return last == null ? Component.m_237110_("death.attack.generic", f_19277_.m_5446_()) : last.m_6157_(f_19277_);
    }
}

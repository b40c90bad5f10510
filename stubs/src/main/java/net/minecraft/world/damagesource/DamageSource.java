// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(String msgId, Entity direct, Entity causing) { this.msgId = msgId; this.direct = direct; this.causing = causing; }

    public String m_19385_() { return msgId; }
    public Entity m_7640_() { return direct; }
    public Entity m_7639_() { return causing; }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}

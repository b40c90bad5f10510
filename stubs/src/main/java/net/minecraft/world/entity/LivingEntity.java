// Stand-in for Minecraft: only what this mod calls, kept plain. A living entity has health and dies at 0.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    private float maxHealth = 20.0F;
    private DamageSource lastDamage;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); health = maxHealth; }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { health = tag.m_128441_("Health") ? tag.m_128457_("Health") : health; }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

    public float m_21223_() { return health; }
    public float m_21233_() { return maxHealth; }
    public void m_21153_(float h) { health = Math.max(0, Math.min(maxHealth, h)); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }
    private net.minecraft.world.item.ItemStack useItem = net.minecraft.world.item.ItemStack.f_41583_;
    public void standInStartUsing(net.minecraft.world.item.ItemStack s) { useItem = s; }
    public net.minecraft.world.item.ItemStack m_21211_() { return useItem; }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    /** Lets go of the item in use. */
    public void m_5810_() { useItem = net.minecraft.world.item.ItemStack.f_41583_; }
    public DamageSource standInLastDamage() { return lastDamage; }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_21224_() || amount <= 0) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingHurtEvent(this, source, amount))) return false;
        lastDamage = source;
        m_21153_(health - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }
    public void m_6667_(DamageSource source) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this))) { health = Math.max(health, 1); return; }
        m_142687_(RemovalReason.KILLED);
    }
}

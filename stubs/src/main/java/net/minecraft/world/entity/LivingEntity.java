// Stand-in for Minecraft: only what this mod calls, kept plain. A living entity has health and dies at 0.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    /**
     * Max health is a fixed 20 in this stub, not the max-health attribute that sets it in
     * Minecraft.
     */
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
    private net.minecraft.world.InteractionHand useHand = net.minecraft.world.InteractionHand.MAIN_HAND;
    private int useRemaining;
    public float f_20883_, f_20886_;
    private float yHeadRot;
    public boolean f_20911_;
    public int f_20913_;
    public float f_20921_;
    public void m_5616_(float r) { yHeadRot = r; }
    public void standInStartUsing(net.minecraft.world.item.ItemStack s) { useItem = s; useRemaining = s.m_41720_().m_8105_(s); }
    public net.minecraft.world.item.ItemStack m_21211_() { return useItem; }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public int standInUseRemaining() { return useRemaining; }
    /** Starts using the item in that hand for its use duration. */
    public void m_6672_(net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack s = m_21120_(hand);
        if (s.m_41619_() || m_6117_()) return;
        useHand = hand;
        standInStartUsing(s);
    }
    /** Lets go of the item in use: the item hears how many ticks were left. */
    public void m_5810_() {
        net.minecraft.world.item.ItemStack s = useItem;
        useItem = net.minecraft.world.item.ItemStack.f_41583_;
        if (!s.m_41619_()) s.m_41720_().m_5551_(s, m_9236_(), this, useRemaining);
        useRemaining = 0;
    }
    /** One tick of using: the item's use tick, and when the time is up, its finish (the result goes in the hand). */
    protected void standInTickUsing() {
        if (!m_6117_()) return;
        if (m_21120_(useHand) != useItem) { useItem = net.minecraft.world.item.ItemStack.f_41583_; return; }
        net.minecraft.world.item.ItemStack s = useItem;
        s.m_41720_().m_5929_(m_9236_(), this, s, --useRemaining);
        if (useRemaining <= 0 && useItem == s) {
            useItem = net.minecraft.world.item.ItemStack.f_41583_;
            net.minecraft.world.item.ItemStack result = s.m_41720_().m_5922_(s, m_9236_(), this);
            if (result != s) m_21008_(useHand, result);
        }
    }
    @Override public boolean m_6087_() { return !m_213877_(); }
    /** Tells watching clients the item in that hand broke (an animation only, so nothing to do here). */
    public void m_21190_(net.minecraft.world.InteractionHand hand) { }
    public DamageSource standInLastDamage() { return lastDamage; }

    // effects: ticked with the entity; an effect runs out when its duration reaches 0
    private final java.util.Map<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffectInstance> effects = new java.util.LinkedHashMap<>();
    public boolean m_7292_(net.minecraft.world.effect.MobEffectInstance e) {
        var old = effects.get(e.standInEffect());
        if (old == null) { effects.put(e.standInEffect(), e); return true; }
        return old.standInMerge(e);
    }
    public net.minecraft.world.effect.MobEffectInstance m_21124_(net.minecraft.world.effect.MobEffect e) { return effects.get(e); }
    public boolean m_21023_(net.minecraft.world.effect.MobEffect e) { return effects.containsKey(e); }
    public boolean m_21195_(net.minecraft.world.effect.MobEffect e) { return effects.remove(e) != null; }
    public java.util.Collection<net.minecraft.world.effect.MobEffectInstance> standInEffects() { return java.util.List.copyOf(effects.values()); }
    protected void tickEffects() {
        for (var e : java.util.List.copyOf(effects.values())) if (effects.get(e.standInEffect()) == e && !e.standInTick(this)) effects.remove(e.standInEffect(), e);
    }
    @Override public void m_8119_() { net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent(this)); super.m_8119_(); standInTickUsing(); if (!m_9236_().f_46443_) tickEffects(); }

    private final net.minecraft.world.damagesource.CombatTracker combatTracker = new net.minecraft.world.damagesource.CombatTracker(this);
    public net.minecraft.world.damagesource.CombatTracker standInCombatTracker() { return combatTracker; }

    // equipment: hands and armour slots
    private final java.util.Map<EquipmentSlot, net.minecraft.world.item.ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);
    public net.minecraft.world.item.ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, net.minecraft.world.item.ItemStack.f_41583_); }
    public void standInSetItemSlot(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) { equipment.put(slot, stack); }
    public net.minecraft.world.item.ItemStack m_21120_(net.minecraft.world.InteractionHand hand) { return m_6844_(hand == net.minecraft.world.InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack) { standInSetItemSlot(hand == net.minecraft.world.InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public net.minecraft.world.item.ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public net.minecraft.world.item.ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_21224_() || amount <= 0) return false;
        var hurt = new net.minecraftforge.event.entity.living.LivingHurtEvent(this, source, amount);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        lastDamage = source;
        combatTracker.standInRecordDamage(source, amount);
        // The whole amount comes straight off health here, with no armour, absorption or
        // invulnerability ticks. Minecraft also posts a LivingAttackEvent before the hurt event.
        m_21153_(health - amount);
        if (m_21224_()) m_6667_(source);
        return true;
    }
    public void m_6667_(DamageSource source) {
        // A cancelled death lifts health to at least 1 here, while Forge just returns and leaves
        // health as it is.
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this))) { health = Math.max(health, 1); return; }
        // A player's death message goes to every player on the server.
        if (this instanceof net.minecraft.world.entity.player.Player && m_9236_().m_7654_() != null) {
            net.minecraft.network.chat.Component msg = combatTracker.m_19293_();
            for (var p : m_9236_().m_7654_().m_6846_().m_11314_()) p.m_213846_(msg);
        }
        // The entity is removed at once here, whereas Minecraft plays a death animation and
        // removes it only after 20 ticks.
        m_142687_(RemovalReason.KILLED);
    }
}

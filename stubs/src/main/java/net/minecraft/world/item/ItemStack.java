// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41769_(int n) { count += n; }
    public void m_41774_(int n) { count -= n; }
    public int m_41741_() { return m_41720_().m_41459_(); }
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }
    /** Takes n (at most all) off this stack and returns them as a new stack. */
    public ItemStack standInSplit(int n) {
        int take = Math.min(n, m_41613_());
        ItemStack out = m_255036_(take);
        m_41774_(take);
        return out;
    }
    public boolean m_41753_() { return m_41741_() > 1 && !m_41763_(); }
    /**
     * Always empty here; Minecraft asks the item for its tooltip image.
     */
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> m_150921_() { return java.util.Optional.empty(); }
    public ItemStack m_255036_(int n) { ItemStack c = m_41777_(); if (!c.m_41619_()) c.m_41764_(n); return c; }

    public boolean m_41782_() { return tag != null && !tag.m_128456_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    public CompoundTag m_41698_(String key) {
        if (m_41737_(key) == null) m_41784_().m_128365_(key, new CompoundTag());
        return m_41737_(key);
    }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public void m_41751_(CompoundTag t) { tag = t; }

    public int m_41776_() { return m_41720_().m_41462_(); }
    public boolean m_41763_() { return !m_41619_() && m_41776_() > 0; }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int d) { m_41784_().m_128405_("Damage", Math.max(0, d)); }
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }
    /** Wears the item by amount (not for creative players); when worn out it shrinks by one and onBreak runs. */
    public <T extends net.minecraft.world.entity.LivingEntity> void m_41622_(int amount, T entity, java.util.function.Consumer<T> onBreak) {
        // Unlike Minecraft, the Unbreaking enchantment is not consulted, so every point of damage
        // counts.
        if (!m_41763_() || entity.m_9236_().f_46443_ || entity instanceof net.minecraft.world.entity.player.Player p && p.m_150110_().f_35937_) return;
        m_41721_(m_41773_() + amount);
        if (m_41773_() >= m_41776_()) {
            onBreak.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    public InteractionResult m_41661_(UseOnContext ctx) { return m_41720_().m_6225_(ctx); }
    /**
     * Ignores a custom name stored under display.Name, which Minecraft shows in place of the
     * item's name.
     */
    public net.minecraft.network.chat.Component m_41786_() { return m_41720_().m_7626_(this); }
    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}

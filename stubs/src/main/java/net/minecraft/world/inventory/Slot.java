// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public abstract class Slot {
    public final int f_40219_;
    public final int f_40220_;
    private final int slot;

    protected Slot(Object container, int slot, int x, int y) { this.slot = slot; this.f_40220_ = x; this.f_40221_ = y; this.f_40219_ = -1; }
    public final int f_40221_;

    public int getSlotIndex() { return slot; }
    public abstract ItemStack m_7993_();
    public abstract void m_5852_(ItemStack stack);
    public void m_6654_() { }
    public boolean m_5857_(ItemStack stack) { return true; }
    public int m_6641_() { return 64; }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
}

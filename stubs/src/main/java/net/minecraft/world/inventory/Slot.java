// Stand-in for Minecraft: only what this mod calls, kept plain. One slot of a container, shown in a menu at (x, y).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public int f_40219_ = -1;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) { this.container = container; this.slot = slot; this.f_40220_ = x; this.f_40221_ = y; }

    public int getSlotIndex() { return slot; }
    public ItemStack m_7993_() { return container.m_8020_(slot); }
    public void m_5852_(ItemStack stack) { container.m_6836_(slot, stack); m_6654_(); }
    public void m_6654_() { container.m_6596_(); }
    public boolean m_5857_(ItemStack stack) { return true; }
    public int m_6641_() { return container.m_6893_(); }
    public int standInMaxStackSize(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }
}

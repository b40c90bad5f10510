// Stand-in for Minecraft: only what this mod calls, kept plain. 36 main slots (0-8 the hotbar), 4 armour slots, 1 off-hand slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final Player f_35978_;
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;

    public Inventory(Player player) { this.f_35978_ = player; }

    private int timesChanged;
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }
    @Override public void m_6596_() { timesChanged++; }
    public int standInTimesChanged() { return timesChanged; }
    public int m_6643_() { return 41; }
    @Override public ItemStack m_8020_(int slot) {
        if (slot < 36) return f_35974_.get(slot);
        return slot < 40 ? f_35975_.get(slot - 36) : f_35976_.get(0);
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        if (slot < 36) f_35974_.set(slot, stack); else if (slot < 40) f_35975_.set(slot - 36, stack); else f_35976_.set(0, stack);
    }
    /** Puts the stack in the first empty main slot; false if none is free. */
    public boolean m_36054_(ItemStack stack) {
        for (int i = 0; i < 36; i++) if (f_35974_.get(i).m_41619_()) { f_35974_.set(i, stack.m_41777_()); stack.m_41764_(0); return true; }
        return false;
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int f_38840_;

    protected AbstractContainerMenu(MenuType<?> menuType, int id) { this.menuType = menuType; this.f_38840_ = id; }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
    public final java.util.List<Slot> f_38839_ = new java.util.ArrayList<>();
    private final java.util.List<DataSlot> dataSlots = new java.util.ArrayList<>();
    /** Host: the other side's copy of this menu (the client's), to which m_38946_ sends the data slots. */
    public AbstractContainerMenu standInRemote;

    protected Slot m_38897_(Slot slot) { slot.f_40219_ = f_38839_.size(); f_38839_.add(slot); return slot; }
    protected DataSlot m_38895_(DataSlot slot) { dataSlots.add(slot); return slot; }
    public void m_38946_() {
        // Copies only data slots, index by index, straight into the remote menu; Minecraft also
        // sends changed item slots, through the menu's synchronizer.
        if (standInRemote != null) for (int i = 0; i < dataSlots.size() && i < standInRemote.dataSlots.size(); i++) standInRemote.dataSlots.get(i).m_6422_(dataSlots.get(i).m_6501_());
    }

    /** Moves the stack into the slots start..end-1 (backwards if reverse): first onto like stacks, then into empty slots. True if any moved. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.m_7993_();
                if (pass == 0 && !there.m_41619_() && there.m_41720_() == stack.m_41720_() && java.util.Objects.equals(there.m_41783_(), stack.m_41783_())) {
                    int n = Math.min(stack.m_41613_(), slot.standInMaxStackSize(there) - there.m_41613_());
                    if (n > 0) { there.m_41769_(n); stack.m_41774_(n); slot.m_6654_(); moved = true; }
                } else if (pass == 1 && there.m_41619_() && slot.m_5857_(stack)) {
                    int n = Math.min(stack.m_41613_(), slot.standInMaxStackSize(stack));
                    slot.m_5852_(stack.standInSplit(n));
                    moved = true;
                }
            }
        }
        return moved;
    }
    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);
    public void m_6877_(Player player) { }
}

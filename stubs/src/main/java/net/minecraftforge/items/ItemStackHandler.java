// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.items;

import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** A fixed number of item slots, saved as {Items:[{Slot:b, id:"ns:path", Count:b, tag:{..}}], Size:i}. */
public class ItemStackHandler implements IItemHandlerModifiable {
    protected ItemStack[] stacks;

    public ItemStackHandler(int size) { stacks = empty(size); }

    private static ItemStack[] empty(int size) { ItemStack[] a = new ItemStack[size]; Arrays.fill(a, ItemStack.f_41583_); return a; }

    @Override public int getSlots() { return stacks.length; }
    @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack stack = stacks[slot];
        // Forge's extractItem also caps the amount at the item's max stack size, and its handler
        // has insertItem, which this stub lacks.
        int taken = Math.min(amount, stack.m_41613_());
        if (stack.m_41619_() || taken <= 0) return ItemStack.f_41583_;
        ItemStack out = stack.m_41777_();
        out.m_41764_(taken);
        if (!simulate) {
            if (taken == stack.m_41613_()) stacks[slot] = ItemStack.f_41583_;
            else stack.m_41774_(taken);
            onContentsChanged(slot);
        }
        return out;
    }

    protected void onContentsChanged(int slot) {
    }

    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            if (stack.m_41619_()) continue;
            CompoundTag item = new CompoundTag();
            item.m_128344_("Slot", (byte) i);
            item.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
            item.m_128344_("Count", (byte) stack.m_41613_());
            if (stack.m_41783_() != null) item.m_128365_("tag", stack.m_41783_().m_6426_());
            items.add(item);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Items", items);
        tag.m_128405_("Size", stacks.length);
        return tag;
    }

    /** Takes the slot count from "Size" when present; unknown items are dropped. */
    public void deserializeNBT(CompoundTag tag) {
        // Forge's handler calls onLoad() after reading; this stub has no such hook.
        stacks = empty(tag.m_128441_("Size") ? tag.m_128451_("Size") : stacks.length);
        ListTag items = tag.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            int slot = item.m_128445_("Slot") & 0xFF;
            ResourceLocation id = ResourceLocation.m_135820_(item.m_128461_("id"));
            if (slot >= stacks.length || id == null || !ForgeRegistries.ITEMS.containsKey(id)) continue;
            Item type = ForgeRegistries.ITEMS.getValue(id);
            ItemStack stack = new ItemStack(type, item.m_128445_("Count"));
            if (item.m_128441_("tag")) stack.m_41784_().m_128391_(item.m_128469_("tag"));
            stacks[slot] = stack;
        }
    }
}

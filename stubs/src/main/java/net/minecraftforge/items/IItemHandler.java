// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Numbered slots of items. */
public interface IItemHandler {
    int getSlots();
    ItemStack getStackInSlot(int slot);
    /** Takes up to amount from the slot; simulate only reports what would be taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
    int getSlotLimit(int slot);
    boolean isItemValid(int slot, ItemStack stack);
}

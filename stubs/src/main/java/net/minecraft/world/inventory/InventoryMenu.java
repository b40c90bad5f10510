// Stand-in for Minecraft: only what this mod calls, kept plain. The player's own inventory menu: the 36 main slots.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "f_39692_");
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        for (int i = 0; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
    }

    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    @Override public boolean m_6875_(Player player) { return player == owner; }
}

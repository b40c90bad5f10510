// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.event.entity.player;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemTooltipEvent extends PlayerEvent {
    private final ItemStack stack;
    private final List<Component> toolTip;

    /**
     * Forge's constructor also takes the tooltip flags; this one does not.
     */
    public ItemTooltipEvent(ItemStack stack, Player player, List<Component> toolTip) { super(player); this.stack = stack; this.toolTip = toolTip; }

    public ItemStack getItemStack() { return stack; }
    public List<Component> getToolTip() { return toolTip; }
}

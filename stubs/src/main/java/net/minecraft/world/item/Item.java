// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    protected final int maxStackSize;
    protected final int maxDamage;

    public Item(Properties p) { this.maxStackSize = p.maxStackSize; this.maxDamage = p.maxDamage; }

    @Override public Item m_5456_() { return this; }
    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    public ItemStack m_7968_() { return new ItemStack(this); }
    public InteractionResult m_6225_(UseOnContext ctx) { return InteractionResult.PASS; }
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    public String m_5524_() {
        var id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }
    public int m_8105_(ItemStack stack) { return 0; }
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
    public void m_5929_(Level level, net.minecraft.world.entity.LivingEntity entity, ItemStack stack, int remaining) { }
    public ItemStack m_5922_(ItemStack stack, Level level, net.minecraft.world.entity.LivingEntity entity) { return stack; }
    public void m_5551_(ItemStack stack, Level level, net.minecraft.world.entity.LivingEntity entity, int timeLeft) { }
    public InteractionResult m_6880_(ItemStack stack, Player player, net.minecraft.world.entity.LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) { }
    public void m_7373_(ItemStack stack, Level level, java.util.List<Component> tooltip, TooltipFlag flag) { }
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) { }
    public boolean onEntitySwing(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) { return false; }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return slotChanged || oldStack.m_41720_() != newStack.m_41720_(); }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }   // description
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }
    @Override public String toString() {
        var id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        // Gives the full namespaced id, while Minecraft's item gives only the registry path.
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        /**
         * Lacks Minecraft's check, which throws when a durability is already set.
         */
        public Properties m_41487_(int n) { maxStackSize = n; return this; }
        public Properties m_41503_(int durability) { maxDamage = durability; maxStackSize = 1; return this; }
        public Properties m_41499_(int durability) { return maxDamage == 0 ? m_41503_(durability) : this; }
        /**
         * The rarity is ignored here; Minecraft stores it on the item.
         */
        public Properties m_41497_(Rarity r) { return this; }
        /**
         * Does nothing here; Minecraft marks the item so that it does not burn in fire or lava.
         */
        public Properties m_41486_() { return this; }
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain. A creative tab: icon, title and the items its generator lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Supplier<ItemStack> icon;
    private final Component title;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Supplier<ItemStack> icon, Component title, DisplayItemsGenerator generator) { this.icon = icon; this.title = title; this.generator = generator; }

    public static Builder builder() { return new Builder(); }

    public ItemStack standInIcon() { return icon.get(); }
    public Component standInTitle() { return title; }
    /** Host: runs the tab's generator and returns what it listed, in order. */
    public List<ItemStack> standInDisplayItems(boolean hasPermissions) {
        List<ItemStack> out = new ArrayList<>();
        // Every listed item is kept, even twice over; Minecraft's tab builder throws when the same
        // stack is added twice.
        if (generator != null) generator.accept(new ItemDisplayParameters(hasPermissions), item -> out.add(new ItemStack(item)));
        return out;
    }

    public record ItemDisplayParameters(boolean hasPermissions) { }

    @FunctionalInterface
    public interface Output { void m_246326_(ItemLike item); }

    @FunctionalInterface
    public interface DisplayItemsGenerator { void accept(ItemDisplayParameters parameters, Output output); }

    public static class Builder {
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private Component title = Component.m_237119_();
        private DisplayItemsGenerator generator;

        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder m_257941_(Component title) { this.title = title; return this; }
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(icon, title, generator); }
    }
}

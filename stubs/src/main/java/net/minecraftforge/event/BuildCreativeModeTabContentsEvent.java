// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/** Posted once per tab on the mod bus; what listeners accept is kept per tab. */
public class BuildCreativeModeTabContentsEvent extends Event {
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemLike>> CONTENTS = new LinkedHashMap<>();
    private final ResourceKey<CreativeModeTab> tabKey;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) { this.tabKey = tabKey; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public void m_246326_(ItemLike item) { CONTENTS.computeIfAbsent(tabKey, k -> new ArrayList<>()).add(item); }

    public void accept(Supplier<? extends ItemLike> item) { m_246326_(item.get()); }

    /** Host: the entries accepted so far, per tab, in order. */
    public static Map<ResourceKey<CreativeModeTab>, List<ItemLike>> standInContents() { return CONTENTS; }
}

/*
 * Declares the mine cluster warhead's block and item through deferred registers and adds the item
 * to one creative tab. The block reuses StrikeWarheadBlock's constructor. The item wraps that
 * block, so the block's RegistryObject must already be filled when the item supplier runs.
 */
package com.weldaTo.compat;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD)
public class MineClusterWarheadContent {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "wariumtactics");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");

    public static final RegistryObject<Block> ORDINANCE_MINE_CLUSTER_WARHEAD_BLOCK =
            BLOCKS.register("ordinance_mine_cluster_warhead_block", StrikeWarheadContent.StrikeWarheadBlock::new);
    /**
     * The anonymous subclass returns a fixed key string from m_5524_, whatever the item's registry
     * name.
     */
    public static final RegistryObject<Item> ORDINANCE_MINE_CLUSTER_WARHEAD_ITEM =
            ITEMS.register("ordinance_mine_cluster_warhead", () -> new BlockItem(
                    ORDINANCE_MINE_CLUSTER_WARHEAD_BLOCK.get(), new Item.Properties()) {
                @Override
                public String m_5524_() {
                    return "item.wariumtactics.ordinance_mine_cluster_warhead";
                }
            });

    @SubscribeEvent
    public static void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Only the tab matched by key receives the item; build events for every other tab are
        // ignored.
        if (event.getTabKey() == CreativeModeTabs.f_256750_) {
            event.m_246326_(ORDINANCE_MINE_CLUSTER_WARHEAD_ITEM.get());
        }
    }
}

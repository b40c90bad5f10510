/*
 * Registers the claymore block and its block item under one id during the mod-bus registry event,
 * and gives the item a fixed red warning tooltip. The block instance is kept in a static field so
 * that item registration can reuse it.
 */
package com.weldaTo.compat;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClaymoreContent {
    public static final ResourceLocation CLAYMORE_ID = new ResourceLocation("wariumtactics", "claymore");

    /**
     * Set in the block callback. The item callback falls back to a registry lookup when this is
     * still null, and registers no item if both are null.
     */
    private static Block claymoreBlock;

    private ClaymoreContent() {
    }

    @SubscribeEvent
    public static void registerContent(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.BLOCKS, helper -> {
            claymoreBlock = new ClaymoreBlock();
            helper.register(CLAYMORE_ID, claymoreBlock);
        });

        event.register(ForgeRegistries.Keys.ITEMS, helper -> {
            Block block = claymoreBlock != null
                    ? claymoreBlock
                    : ForgeRegistries.BLOCKS.getValue(CLAYMORE_ID);
            if (block != null) {
                helper.register(CLAYMORE_ID, new BlockItem(block, new Item.Properties()) {
                    @Override
                    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
                        // Adds the same line to every stack, whatever the level or tooltip flag.
                        tooltip.add(Component.m_237113_("EXPLODES IF BLOCKS ARE PLACED IN FRONT OF IT").m_130940_(ChatFormatting.DARK_RED));
                    }
                });
            }
        });
    }

    @SubscribeEvent
    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
    }
}

package com.weldaTo;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's own items that are not the item form of a block.
 */
public class ModItems {
        public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");

        public static final RegistryObject<Item> GRENADE = ITEMS.register("grenade",
                () -> new Item(new Item.Properties()));

        // Thrown by hand; the entity arms its fuse on the first hit.
        public static final RegistryObject<Item> FLASHBANG = ITEMS.register("flashbang",
                () -> new GrenadeItem(new Item.Properties().m_41487_(16), FlashbangEntity::new));

        // Fired from launchers; the entity detonates on its first hit.
        public static final RegistryObject<Item> FLASHBANG_SHELL = ITEMS.register("flashbang_shell",
                () -> new Item(new Item.Properties()));

        public static void register(IEventBus eventBus) {
                ITEMS.register(eventBus);
        }
}

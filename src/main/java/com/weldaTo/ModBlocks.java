package com.weldaTo;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All registers use the wariumtactics namespace; the siren reuses the id air_raid_siren in the
 * block, item and block entity registries.
 */
public class ModBlocks {
        public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "wariumtactics");
        public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");
        public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "wariumtactics");

        // Air Raid Siren
        public static final RegistryObject<Block> AIR_RAID_SIREN = BLOCKS.register("air_raid_siren",
                () -> new SirenBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                        .m_60918_(SoundType.f_56743_)
                        .m_60978_(5.0f)));

        /**
         * The supplier runs during registration, so AIR_RAID_SIREN.get() depends on blocks
         * registering before items.
         */
        public static final RegistryObject<Item> AIR_RAID_SIREN_ITEM = ITEMS.register("air_raid_siren",
                () -> new BlockItem(AIR_RAID_SIREN.get(), new Item.Properties()));

        /**
         * This block entity type is valid only for the siren block; SirenBlock's ticker compares
         * against it.
         */
        public static final RegistryObject<BlockEntityType<SirenBlockEntity>> SIREN_BLOCK_ENTITY = BLOCK_ENTITIES.register("air_raid_siren",
                () -> BlockEntityType.Builder.m_155273_(SirenBlockEntity::new, AIR_RAID_SIREN.get()).m_58966_(null));

        /**
         * Entries exist only after all three registers are attached to the mod event bus.
         */
        public static void register(IEventBus eventBus) {
                BLOCKS.register(eventBus);
                ITEMS.register(eventBus);
                BLOCK_ENTITIES.register(eventBus);
        }
}

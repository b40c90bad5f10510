/*
 * Declares this mod's blocks, block items and block entity types in three deferred registers under
 * the "wariumtactics" namespace. Static fields and the static block run in the order they appear
 * in the source, and each register call only records a supplier, so every block, item and type is
 * built later, once register(eventBus) has hooked all three registers to the bus. The coloured
 * families go through colored(), which records each item in COLORED_ITEMS and each rotorshaft
 * block in a list that one shared block entity type uses.
 */
package com.weldaTo;

import com.weldaTo.compat.ColoredCountermeasureDispenserBlock;
import com.weldaTo.compat.ColoredEncasedRotorshaftBlock;
import com.weldaTo.compat.ColoredEncasedRotorshaftBlockEntity;
import com.weldaTo.compat.ColoredHorizontalStabilizerBlock;
import com.weldaTo.compat.ColoredSlabStabilizerBlock;
import com.weldaTo.compat.ColoredVerticalStabilizerBlock;
import com.weldaTo.compat.OffsetEraBlock;
import com.weldaTo.compat.weapon.AutocannonDrumSlabBlock;
import com.weldaTo.compat.weapon.AutocannonDrumSlabBlockEntity;
import com.weldaTo.compat.weapon.DirectionalSlabBlock;
import com.weldaTo.compat.weapon.DirectionalVerticalSlabBlock;
import com.weldaTo.compat.weapon.DoubleAutocannonSlabWingBlock;
import com.weldaTo.compat.weapon.DoubleAutocannonVerticalSlabWingBlock;
import com.weldaTo.compat.camera.RemoteSightCameraBlockEntity;
import com.weldaTo.compat.fuel.DropFuelTankBlock;
import com.weldaTo.compat.fuel.DropFuelTankBlockEntity;
import com.weldaTo.compat.fuel.DropFuelTankItem;
import com.weldaTo.compat.rscamera.RsCameraBlock;
import com.weldaTo.compat.rscamera.RsCameraBlockEntity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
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

public class ModBlocks {
        /**
         * These three registers must be initialised before any field or static block below calls
         * register on them, which their textual position guarantees.
         */
        public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "wariumtactics");
        public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");
        public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "wariumtactics");

        // Air Raid Siren
        public static final RegistryObject<Block> AIR_RAID_SIREN = BLOCKS.register("air_raid_siren",
                () -> new SirenBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                        .m_60918_(SoundType.f_56743_)
                        .m_60978_(5.0f)));

        /**
         * The item supplier calls AIR_RAID_SIREN.get() only when the item registry fires, after
         * blocks are registered, so it gets the built block.
         */
        public static final RegistryObject<Item> AIR_RAID_SIREN_ITEM = ITEMS.register("air_raid_siren",
                () -> new BlockItem(AIR_RAID_SIREN.get(), new Item.Properties()));

        /**
         * The siren's block entity type accepts only the siren block, and SirenBlock compares
         * against this same type when it hands out a ticker.
         */
        public static final RegistryObject<BlockEntityType<SirenBlockEntity>> SIREN_BLOCK_ENTITY = BLOCK_ENTITIES.register("air_raid_siren",
                () -> BlockEntityType.Builder.m_155273_(SirenBlockEntity::new, AIR_RAID_SIREN.get()).m_58966_(null));

        // Invisible light blocks: the flashlight's beam and the smoker's ember (SmokingHandler).
        public static final RegistryObject<Block> FLASHLIGHT_LIGHT = BLOCKS.register("flashlight_light",
                () -> new FlashlightLightBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60953_(s -> 15)));

        /**
         * This differs from the flashlight light only in the per-state value passed, 6 instead of
         * 15, and it uses the same block class.
         */
        public static final RegistryObject<Block> SMOKING_LIGHT = BLOCKS.register("smoking_light",
                () -> new FlashlightLightBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60953_(s -> 6)));

        // Painted blocks (ColoredBlockPaintHandler): <colour>_<family> for each colour of Warium's paint tool,
        // offset_era_<colour> (green paints back to Warium's own offset_era_4) and offset_era_steel; each with its item.
        public static final Map<String, RegistryObject<Item>> COLORED_ITEMS = new LinkedHashMap<>();
        /**
         * The list holds the 16 rotorshaft registry entries, one per colour. Its suppliers are
         * resolved only when the shared block entity type is built, after every coloured block
         * exists.
         */
        private static final List<RegistryObject<Block>> COLORED_ROTORSHAFTS = new ArrayList<>();

        static {
                // For each of the 16 colours the loop registers five families, plus offset_era for
                // 15 of them. With offset_era_steel added below, that makes 96 block and item
                // pairs, each kept in COLORED_ITEMS under its id.
                for (String color : new String[]{"black", "blue", "brown", "cyan", "gray", "green", "light_blue", "light_gray",
                                "lime", "magenta", "orange", "pink", "purple", "red", "white", "yellow"}) {
                        COLORED_ROTORSHAFTS.add(colored(color + "_encased_rotorshaft", ColoredEncasedRotorshaftBlock::new));
                        colored(color + "_vertical_stabilizer", ColoredVerticalStabilizerBlock::new);
                        colored(color + "_horizontal_stabilizer", ColoredHorizontalStabilizerBlock::new);
                        colored(color + "_slab_stabilizer", ColoredSlabStabilizerBlock::new);
                        colored(color + "_countermeasure_dispenser", ColoredCountermeasureDispenserBlock::new);
                        // No offset_era_green is registered, so COLORED_ITEMS has no key of that
                        // name.
                        if (!"green".equals(color)) colored("offset_era_" + color, OffsetEraBlock::new);
                }
                colored("offset_era_steel", OffsetEraBlock::new);
        }

        /**
         * This lookup works only because the static block above has already filled COLORED_ITEMS.
         * Moving this field above that block would leave it null.
         */
        public static final RegistryObject<Item> GREEN_ENCASED_ROTORSHAFT_ITEM = COLORED_ITEMS.get("green_encased_rotorshaft");

        // One block entity type for every coloured rotorshaft.
        public static final RegistryObject<BlockEntityType<ColoredEncasedRotorshaftBlockEntity>> COLORED_ENCASED_ROTORSHAFT_BE = BLOCK_ENTITIES.register("colored_encased_rotorshaft",
                () -> BlockEntityType.Builder.m_155273_(ColoredEncasedRotorshaftBlockEntity::new,
                        COLORED_ROTORSHAFTS.stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));

        // Autocannon slabs: the drum slab keeps its rounds in its block entity's ForgeData; the wings run Warium's
        // light autocannon script over every connected double barrel slab lane (QuadAutocannonFireSupport).
        public static final RegistryObject<Block> AUTOCANNON_DRUM_SLAB = BLOCKS.register("autocannon_drum_slab", AutocannonDrumSlabBlock::new);
        /**
         * blockItem registers an item with the same id as the drum slab that resolves the block
         * lazily.
         */
        public static final RegistryObject<Item> AUTOCANNON_DRUM_SLAB_ITEM = blockItem("autocannon_drum_slab", AUTOCANNON_DRUM_SLAB);
        public static final RegistryObject<BlockEntityType<AutocannonDrumSlabBlockEntity>> AUTOCANNON_DRUM_SLAB_BE = BLOCK_ENTITIES.register("autocannon_drum_slab",
                () -> BlockEntityType.Builder.m_155273_(AutocannonDrumSlabBlockEntity::new, AUTOCANNON_DRUM_SLAB.get()).m_58966_(null));
        /**
         * Each barrel slab gets its own Properties object from barrelSlab(), so the four variants
         * never share one builder.
         */
        public static final RegistryObject<Block> DOUBLE_AUTOCANNON_BARREL_SLAB = BLOCKS.register("double_autocannon_barrel_slab", () -> new DirectionalSlabBlock(barrelSlab()));
        public static final RegistryObject<Item> DOUBLE_AUTOCANNON_BARREL_SLAB_ITEM = blockItem("double_autocannon_barrel_slab", DOUBLE_AUTOCANNON_BARREL_SLAB);
        public static final RegistryObject<Block> ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB = BLOCKS.register("aluminum_double_autocannon_barrel_slab", () -> new DirectionalSlabBlock(barrelSlab()));
        public static final RegistryObject<Item> ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB_ITEM = blockItem("aluminum_double_autocannon_barrel_slab", ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB);
        /**
         * The vertical barrel slabs use the vertical directional class but the same properties as
         * the flat ones.
         */
        public static final RegistryObject<Block> VERTICAL_DOUBLE_AUTOCANNON_BARREL_SLAB = BLOCKS.register("vertical_double_autocannon_barrel_slab", () -> new DirectionalVerticalSlabBlock(barrelSlab()));
        public static final RegistryObject<Item> VERTICAL_DOUBLE_AUTOCANNON_BARREL_SLAB_ITEM = blockItem("vertical_double_autocannon_barrel_slab", VERTICAL_DOUBLE_AUTOCANNON_BARREL_SLAB);
        public static final RegistryObject<Block> VERTICAL_ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB = BLOCKS.register("vertical_aluminum_double_autocannon_barrel_slab", () -> new DirectionalVerticalSlabBlock(barrelSlab()));
        public static final RegistryObject<Item> VERTICAL_ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB_ITEM = blockItem("vertical_aluminum_double_autocannon_barrel_slab", VERTICAL_ALUMINUM_DOUBLE_AUTOCANNON_BARREL_SLAB);
        /**
         * The wing blocks construct themselves through their own no-argument constructors, so
         * their properties are set inside those classes.
         */
        public static final RegistryObject<Block> DOUBLE_AUTOCANNON_SLAB_WING = BLOCKS.register("double_autocannon_slab_wing", DoubleAutocannonSlabWingBlock::new);
        public static final RegistryObject<Item> DOUBLE_AUTOCANNON_SLAB_WING_ITEM = blockItem("double_autocannon_slab_wing", DOUBLE_AUTOCANNON_SLAB_WING);
        public static final RegistryObject<Block> VERTICAL_DOUBLE_AUTOCANNON_SLAB_WING = BLOCKS.register("vertical_double_autocannon_slab_wing", DoubleAutocannonVerticalSlabWingBlock::new);
        public static final RegistryObject<Item> VERTICAL_DOUBLE_AUTOCANNON_SLAB_WING_ITEM = blockItem("vertical_double_autocannon_slab_wing", VERTICAL_DOUBLE_AUTOCANNON_SLAB_WING);

        /**
         * Each call builds a new Properties chain, because the builder is changed in place and
         * cannot be shared between blocks.
         */
        private static BlockBehaviour.Properties barrelSlab() {
                return BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56743_).m_60913_(1.0F, 10.0F).m_60999_().m_60955_();
        }

        /**
         * The item is registered under the block's id, and block.get() runs only inside the
         * supplier, after blocks are registered.
         */
        private static RegistryObject<Item> blockItem(String id, RegistryObject<Block> block) {
                return ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        }

        /**
         * Registers the block and its item under the same id and records the item in
         * COLORED_ITEMS. It returns the block entry so that callers such as the rotorshaft loop
         * can collect it.
         */
        private static RegistryObject<Block> colored(String id, Supplier<Block> block) {
                RegistryObject<Block> registered = BLOCKS.register(id, block);
                COLORED_ITEMS.put(id, ITEMS.register(id, () -> new BlockItem(registered.get(), new Item.Properties())));
                return registered;
        }

        // Remote camera: faces its placer; its upgrades live in its block entity.
        public static final RegistryObject<Block> RS_CAMERA = BLOCKS.register("rs_camera",
                () -> new RsCameraBlock(BlockBehaviour.Properties.m_284310_()
                        .m_60918_(SoundType.f_56743_)
                        .m_60978_(5.0f)
                        .m_60955_()));

        public static final RegistryObject<Item> RS_CAMERA_ITEM = ITEMS.register("rs_camera",
                () -> new BlockItem(RS_CAMERA.get(), new Item.Properties()));

        /**
         * The camera's upgrades live in this block entity, so the type is bound to RS_CAMERA
         * alone.
         */
        public static final RegistryObject<BlockEntityType<RsCameraBlockEntity>> RS_CAMERA_BE = BLOCK_ENTITIES.register("rs_camera",
                () -> BlockEntityType.Builder.m_155273_(RsCameraBlockEntity::new, RS_CAMERA.get()).m_58966_(null));

        /**
         * The older remote sight camera (compat/camera) names only this type; no block of it is
         * registered, so no block holds it.
         */
        public static final RegistryObject<BlockEntityType<RemoteSightCameraBlockEntity>> REMOTE_SIGHT_CAMERA_BE = BLOCK_ENTITIES.register("remote_sight_camera",
                () -> BlockEntityType.Builder.<RemoteSightCameraBlockEntity>m_155273_(RemoteSightCameraBlockEntity::new).m_58966_(null));

        // Drop fuel tank: 3000 mB in its block entity; the fuel hose links it to a fuel input (FuelHoseDropTankLinkMixin).
        public static final RegistryObject<Block> DROP_FUEL_TANK = BLOCKS.register("drop_fuel_tank",
                () -> new DropFuelTankBlock(BlockBehaviour.Properties.m_284310_()
                        .m_60918_(SoundType.f_56743_)
                        .m_60978_(3.0f)
                        .m_60955_()));

        /**
         * The drop fuel tank uses its own item class instead of a plain BlockItem, built with the
         * tank block and single-stack properties.
         */
        public static final RegistryObject<Item> DROP_FUEL_TANK_ITEM = ITEMS.register("drop_fuel_tank",
                () -> new DropFuelTankItem(DROP_FUEL_TANK.get(), new Item.Properties().m_41487_(1)));

        public static final RegistryObject<BlockEntityType<DropFuelTankBlockEntity>> DROP_FUEL_TANK_BE = BLOCK_ENTITIES.register("drop_fuel_tank",
                () -> BlockEntityType.Builder.m_155273_(DropFuelTankBlockEntity::new, DROP_FUEL_TANK.get()).m_58966_(null));

        /**
         * Call this once on the mod event bus before registration runs. Without it the deferred
         * entries above are never built, and any get() on them fails.
         */
        public static void register(IEventBus eventBus) {
                BLOCKS.register(eventBus);
                ITEMS.register(eventBus);
                BLOCK_ENTITIES.register(eventBus);
        }
}

/*
 * Sets up five deferred registers under the "wariumtactics" namespace and fills them with the
 * Hydra content: two blocks (pod and chamber), an item for each block, two rocket items, the pod's
 * block entity type, three entity types (two rocket projectiles and a cloud), and two smoke
 * particle types. Each entry is given as a supplier, so nothing is built until its register fires.
 * The entries depend on each other only through RegistryObject.get() calls inside those suppliers.
 */
package com.weldaTo.compat;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder only; every member is a register or a registered object.
 */
public final class HydraRocketContent {

    /**
     * Private so the holder cannot be instantiated.
     */
    private HydraRocketContent() {
    }

    /**
     * All five registers share the same namespace string, so changing it changes the id of every
     * entry below.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "wariumtactics");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wariumtactics");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "wariumtactics");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wariumtactics");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "wariumtactics");

    /**
     * The block is created by its no-arg constructor when the block register fires, not when this
     * class loads.
     */
    public static final RegistryObject<Block> HYDRA_ROCKET_POD = BLOCKS.register("hydra_rocket_pod",
            HydraRocketPodBlock::new);
    public static final RegistryObject<Block> HYDRA_ROCKET_CHAMBER =
            BLOCKS.register("hydra_rocket_chamber", HydraRocketChamberBlock::new);
    /**
     * HYDRA_ROCKET_POD.get() sits inside the supplier, so it runs only during item registration,
     * after blocks exist; calling it eagerly here would fail before the block is registered.
     */
    public static final RegistryObject<Item> HYDRA_ROCKET_POD_ITEM = ITEMS.register("hydra_rocket_pod",
            () -> new BlockItem(HYDRA_ROCKET_POD.get(), new Item.Properties()));
    public static final RegistryObject<Item> HYDRA_ROCKET_CHAMBER_ITEM =
            ITEMS.register("hydra_rocket_chamber",
                    () -> new BlockItem(HYDRA_ROCKET_CHAMBER.get(), new Item.Properties()));
    /**
     * Both rocket items are plain Items configured identically and differ only in registry id.
     */
    public static final RegistryObject<Item> HYDRA_ROCKET = ITEMS.register("hydra_rocket",
            () -> new Item(new Item.Properties().m_41487_(4)));
    public static final RegistryObject<Item> HYDRA_WP_ROCKET = ITEMS.register("hydra_wp_rocket",
            () -> new Item(new Item.Properties().m_41487_(4)));

    /**
     * The type is bound only to HYDRA_ROCKET_POD, and HydraRocketPodBlock compares against this
     * same object before handing out its ticker.
     */
    public static final RegistryObject<BlockEntityType<HydraRocketPodBlockEntity>> HYDRA_ROCKET_POD_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("hydra_rocket_pod", () ->
                    BlockEntityType.Builder.m_155273_(HydraRocketPodBlockEntity::new, HYDRA_ROCKET_POD.get()).m_58966_(null));

    /**
     * Both projectile types use the same builder chain; the string passed to the final call
     * matches the registry name.
     */
    public static final RegistryObject<EntityType<HydraRocketProjectileEntity>> HYDRA_ROCKET_PROJECTILE = ENTITIES.register(
            "hydra_rocket_projectile",
            () -> EntityType.Builder.<HydraRocketProjectileEntity>m_20704_(HydraRocketProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("hydra_rocket_projectile"));

    /**
     * The white phosphorus rocket mirrors the standard rocket's settings exactly, apart from its
     * entity class and name.
     */
    public static final RegistryObject<EntityType<HydraWhitePhosphorusRocketProjectileEntity>> HYDRA_WP_ROCKET_PROJECTILE =
            ENTITIES.register(
                    "hydra_wp_rocket_projectile",
                    () -> EntityType.Builder.<HydraWhitePhosphorusRocketProjectileEntity>m_20704_(
                                    HydraWhitePhosphorusRocketProjectileEntity::new, MobCategory.MISC)
                            .m_20699_(0.5F, 0.5F)
                            .m_20702_(8)
                            .m_20717_(1)
                            .m_20712_("hydra_wp_rocket_projectile"));

    // Smoke particles for the WP rocket. Two variants for large and small puffs.
    public static final RegistryObject<SimpleParticleType> HYDRA_WP_SMOKE_SCREEN =
            PARTICLES.register("hydra_wp_smoke_screen",
                    () -> new SimpleParticleType(true));
    /**
     * Both particle types are built with the same true flag, so they differ only in id.
     */
    public static final RegistryObject<SimpleParticleType> HYDRA_WP_SMOKE_SCREEN_SMALL =
            PARTICLES.register("hydra_wp_smoke_screen_small",
                    () -> new SimpleParticleType(true));

    /**
     * The cloud uses a much smaller 0.1 box and one extra builder call, m_20719_, that neither
     * rocket projectile has.
     */
    public static final RegistryObject<EntityType<HydraWhitePhosphorusCloudEntity>> HYDRA_WP_CLOUD = ENTITIES.register(
            "hydra_wp_cloud",
            () -> EntityType.Builder.<HydraWhitePhosphorusCloudEntity>m_20704_(HydraWhitePhosphorusCloudEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("hydra_wp_cloud"));
}

package com.weldaTo;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's own entity types.
 */
public class ModEntities {
        public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wariumtactics");

        public static final RegistryObject<EntityType<FlashbangEntity>> FLASHBANG_ENTITY = ENTITIES.register("flashbang",
                () -> EntityType.Builder.<FlashbangEntity>m_20704_(FlashbangEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("flashbang"));

        public static final RegistryObject<EntityType<FlashbangShellEntity>> FLASHBANG_SHELL_ENTITY = ENTITIES.register("flashbang_shell",
                () -> EntityType.Builder.<FlashbangShellEntity>m_20704_(FlashbangShellEntity::new, MobCategory.MISC)
                        .m_20699_(0.25F, 0.25F)
                        .m_20702_(4)
                        .m_20717_(10)
                        .m_20712_("flashbang_shell"));

        public static void register(IEventBus eventBus) {
                ENTITIES.register(eventBus);
        }
}

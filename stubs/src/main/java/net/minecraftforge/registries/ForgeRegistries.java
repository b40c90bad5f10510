// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public class ForgeRegistries {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    // Creation order is the order the launcher posts RegisterEvent in: blocks before items.
    public static final IForgeRegistry<Block> BLOCKS = make(Keys.BLOCKS, "air");
    public static final IForgeRegistry<Fluid> FLUIDS = make(Keys.FLUIDS, "empty");
    public static final IForgeRegistry<Item> ITEMS = make(Keys.ITEMS, "air");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make(Keys.MOB_EFFECTS, null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make(Keys.SOUND_EVENTS, null);
    /**
     * Entity types get no default key in this stub, so an unknown id gives null; Forge's entity
     * type registry defaults to pig.
     */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make(Keys.ENTITY_TYPES, null);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make(Keys.BLOCK_ENTITY_TYPES, null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make(Keys.PARTICLE_TYPES, null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make(Keys.MENU_TYPES, null);

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = key("block");
        public static final ResourceKey<Registry<Fluid>> FLUIDS = key("fluid");
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = key("mob_effect");
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = key("sound_event");
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = key("block_entity_type");
        public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = key("particle_type");
        public static final ResourceKey<Registry<MenuType<?>>> MENU_TYPES = key("menu");

        private static <T> ResourceKey<Registry<T>> key(String name) { return ResourceKey.m_135788_(new ResourceLocation("minecraft", name)); }
    }

    private static <V> ForgeRegistry<V> make(ResourceKey<Registry<V>> key, String defaultPath) {
        return standInByKey(key, defaultPath == null ? null : new ResourceLocation("minecraft", defaultPath));
    }

    /** Host: the registry for a key (made on first use, e.g. creative mode tabs). */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> standInByKey(ResourceKey<? extends Registry<V>> key, ResourceLocation defaultKey) {
        // computeIfAbsent keeps the defaultKey of the first call, so a later call for the same key
        // with another default leaves the registry unchanged.
        return (ForgeRegistry<V>) ALL.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key, defaultKey));
    }

    /** Host: every registry, in creation order; post one RegisterEvent for each. */
    public static synchronized Collection<ForgeRegistry<?>> standInAll() { return new ArrayList<>(ALL.values()); }
}

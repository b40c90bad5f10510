// Stand-in for Minecraft: only what this mod calls, kept plain.
// The game's registries by key: entries of Forge-kept registries come from ForgeRegistries; data-driven ones
// (damage types) are made from their key when first asked for, as a data pack would define them.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess {
    private static final RegistryAccess INSTANCE = new RegistryAccess();
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    public static RegistryAccess standIn() { return INSTANCE; }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) registries.computeIfAbsent(key, k -> new Store<>((ResourceKey<Registry<Object>>) (ResourceKey<?>) key));
    }

    private static final class Store<E> implements Registry<E> {
        private final ResourceKey<Registry<E>> key;
        private final Map<ResourceKey<E>, Holder.Reference<E>> holders = new ConcurrentHashMap<>();
        Store(ResourceKey<Registry<E>> key) { this.key = key; }

        @SuppressWarnings("unchecked")
        @Override public Holder.Reference<E> m_246971_(ResourceKey<E> k) {
            return holders.computeIfAbsent(k, kk -> {
                Object v = key == (Object) Registries.f_268580_ ? new DamageType(kk.m_135782_().m_135815_())
                        : net.minecraftforge.registries.ForgeRegistries.standInByKey(key, null).getValue(kk.m_135782_());
                if (v == null) throw new IllegalStateException("Missing key in " + key + ": " + kk);
                return new Holder.Reference<>(kk, (E) v);
            });
        }
    }
}

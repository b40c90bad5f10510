// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    V getValue(ResourceLocation key);
    ResourceLocation getKey(V value);
    boolean containsKey(ResourceLocation key);
    Set<ResourceLocation> getKeys();
    Collection<V> getValues();
    Set<Map.Entry<ResourceKey<V>, V>> getEntries();
    ResourceKey<Registry<V>> getRegistryKey();

    /** Host: puts an entry in the store (vanilla and other-mod content, RegisterEvent helpers). */
    void standInRegister(ResourceLocation key, V value);
}

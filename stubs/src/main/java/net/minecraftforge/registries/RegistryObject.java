// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Filled when the RegisterEvent of its registry creates the entry. */
public final class RegistryObject<T> implements Supplier<T> {
    final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry Object not present: " + id);
        return value;
    }

    @Override public String toString() { return "RegistryObject[" + id + "]"; }
}

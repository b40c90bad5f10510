// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    /** The entry under the key; throws if there is none. */
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();
    static <T> Holder<T> m_205709_(T value) { return () -> value; }
    default boolean standInIs(ResourceKey<T> key) { return false; }
    /**
     * Even a direct holder asks the tag here; the game's direct holders belong to no tag.
     */
    default boolean m_203656_(net.minecraft.tags.TagKey<T> tag) { return tag.standInContains(m_203334_()); }

    /** A registry entry: its key and value. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        @Override public T m_203334_() { return value; }
        public ResourceKey<T> standInKey() { return key; }
        @Override public boolean standInIs(ResourceKey<T> k) { return key == k; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) { this.name = name; this.clazz = clazz; }

    public String m_61708_() { return name; }
    public Class<T> m_61709_() { return clazz; }
    public abstract Collection<T> m_6908_();
    public abstract String m_6940_(T value);
    public Optional<T> m_6215_(String s) { return m_6908_().stream().filter(v -> m_6940_(v).equals(s)).findFirst(); }
    /**
     * Only the name, where the game's also lists class and values.
     */
    @Override public String toString() { return name; }
}

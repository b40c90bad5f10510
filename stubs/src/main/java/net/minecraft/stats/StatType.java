// Stand-in for Minecraft: only what this mod calls, kept plain. A kind of statistic, with one Stat per counted value.
package net.minecraft.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new ConcurrentHashMap<>();

    StatType(String name) { this.name = name; }

    public Stat<T> m_12902_(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
    @Override public String toString() { return name; }
}

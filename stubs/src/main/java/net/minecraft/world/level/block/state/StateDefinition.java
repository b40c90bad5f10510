// Stand-in for Minecraft: only what this mod calls, kept plain. Builds every combination of property values once.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private StateDefinition(O owner, List<Property<?>> properties) {
        this.owner = owner; this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.m_6908_()) { Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c); m.put(p, v); next.add(m); }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) states.put(c, (S) new BlockState((Block) owner, c, (StateDefinition<Block, BlockState>) this));
    }

    public S m_61090_() { return states.values().iterator().next(); }
    public List<S> m_61056_() { return List.copyOf(states.values()); }
    public O m_61091_() { return owner; }
    public Collection<Property<?>> m_61092_() { return properties; }
    public Property<?> m_61081_(String name) { for (Property<?> p : properties) if (p.m_61708_().equals(name)) return p; return null; }
    S lookup(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new HashMap<>();
        private final List<Property<?>> order = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Only a repeated name throws here. Minecraft also rejects bad characters in the name and
         * any property with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.put(p.m_61708_(), p) != null) throw new IllegalArgumentException("Duplicate property " + p.m_61708_() + " on " + owner);
                order.add(p);
            }
            return this;
        }
        /**
         * Properties stay in the order they were added. Minecraft sorts them by name, so m_61056_
         * and m_61092_ may list them in another order.
         */
        public StateDefinition<O, S> m_61101_() { return new StateDefinition<>(owner, order); }
    }
}

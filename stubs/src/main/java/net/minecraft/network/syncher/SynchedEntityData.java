// Stand-in for Minecraft: only what this mod calls, kept plain. Values by accessor id; the ids are handed out per entity class.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Object entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Object entity) { this.entity = entity; }

    /** A new accessor for the class: its id follows the ids of the class's superclasses. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.computeIfAbsent(owner, c -> {
            for (Class<?> s = c.getSuperclass(); s != null; s = s.getSuperclass()) if (NEXT_ID.containsKey(s)) return NEXT_ID.get(s);
            return 0;
        });
        NEXT_ID.put(owner, id + 1);
        return serializer.m_135021_(id);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + " in " + entity.getClass().getSimpleName());
        values.put(key.id(), value);
    }
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data accessor " + key.id() + " in " + entity.getClass().getSimpleName());
        return (T) values.get(key.id());
    }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data accessor " + key.id() + " in " + entity.getClass().getSimpleName());
        values.put(key.id(), value);
    }
}

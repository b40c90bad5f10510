// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height;
    private final String id;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory; this.category = category; this.width = width; this.height = height; this.id = id;
    }

    public T m_20615_(Level level) { return factory.m_20721_(this, level); }
    public MobCategory m_20674_() { return category; }
    public float standInWidth() { return width; }
    public float standInHeight() { return height; }
    public String m_20675_() {
        var key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? "entity." + id : "entity." + key.m_135827_() + "." + key.m_135815_();
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }
    @Override public String toString() { return m_20675_(); }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        /**
         * The tracking range is dropped in this stub, whereas Minecraft's builder keeps it to
         * decide how far away clients are sent the entity.
         */
        public Builder<T> m_20702_(int trackingRange) { return this; }
        public Builder<T> m_20717_(int updateInterval) { return this; }
        public Builder<T> m_20719_() { return this; }
        public Builder<T> m_20716_() { return this; }
        /**
         * The flag is ignored here, while Forge stores it on the built type.
         */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean b) { return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, width, height, id); }
    }
}

// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    /** Keeps one renderer provider per entity type; a later registration replaces an earlier one. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) { renderers.put(type, provider); }

        /** Host: the providers registered through this event. */
        public Map<EntityType<?>, EntityRendererProvider<?>> standInRenderers() { return renderers; }
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) { layers.put(layer, supplier); }

        /** Host: the layer definitions registered through this event. */
        public Map<ModelLayerLocation, Supplier<LayerDefinition>> standInLayers() { return layers; }
    }

    /** Lets listeners add render layers to the player renderers, one per skin name. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<String, EntityRenderer<?>> skins;
        private final EntityRendererProvider.Context context;

        public AddLayers(Map<String, EntityRenderer<?>> skins, EntityRendererProvider.Context context) { this.skins = skins; this.context = context; }

        public Set<String> getSkins() { return skins.keySet(); }

        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<?>> R getSkin(String skinName) { return (R) skins.get(skinName); }

        public EntityRendererProvider.Context getContext() { return context; }
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The renderer of each entity type, and the player renderers per skin model ("default", "slim"). */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Map<String, PlayerRenderer> skins;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {   // renderer of an entity
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) standInSkins().get("default");
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Host: set the renderer of a type (from Forge's RegisterRenderers). */
    public void standInRegister(EntityType<?> type, EntityRenderer<?> renderer) { renderers.put(type, renderer); }

    public Map<EntityType<?>, EntityRenderer<?>> standInRenderers() { return renderers; }

    public Map<String, PlayerRenderer> standInSkins() {
        if (skins == null) {
            skins = new LinkedHashMap<>();
            EntityRendererProvider.Context ctx = new EntityRendererProvider.Context();
            skins.put("default", new PlayerRenderer(ctx, false));
            skins.put("slim", new PlayerRenderer(ctx, true));
        }
        return skins;
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A renderer that render layers hang on: gives its model and texture. */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M m_7200_();                         // model
    ResourceLocation m_5478_(T entity);  // texture
}

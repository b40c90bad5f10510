// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Draws one kind of entity; the base draws nothing of its own. */
public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_;   // shadow radius

    protected EntityRenderer(EntityRendererProvider.Context context) { }

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { }   // render

    public abstract ResourceLocation m_5478_(T entity);   // texture
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A model of an entity: posed from the entity each frame, then rendered. */
public abstract class EntityModel<T extends Entity> {
    /** The render layer for a texture. */
    public RenderType m_103119_(ResourceLocation texture) { return RenderType.m_110458_(texture); }

    /** Pose the parts from the entity. */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    /** Render into the buffer. */
    public abstract void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a);
}

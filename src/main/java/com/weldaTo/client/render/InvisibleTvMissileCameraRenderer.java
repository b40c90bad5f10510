/*
 * Gives the TV missile camera entity a renderer that produces no geometry at all, so the entity
 * has a registered renderer yet never shows a model.
 */
package com.weldaTo.client.render;

import com.weldaTo.compat.tvmissile.TvMissileCameraEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class InvisibleTvMissileCameraRenderer extends EntityRenderer<TvMissileCameraEntity> {
    public InvisibleTvMissileCameraRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The empty body skips even the superclass call, so nothing the base renderer would add is
     * drawn either.
     */
    @Override
    public void m_7392_(TvMissileCameraEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
        MultiBufferSource buffer, int packedLight) {
    }

    @Override
    public ResourceLocation m_5478_(TvMissileCameraEntity entity) {
        // Returns the block atlas location only to fill the abstract getter; this class never
        // binds it.
        return TextureAtlas.f_118259_;
    }
}

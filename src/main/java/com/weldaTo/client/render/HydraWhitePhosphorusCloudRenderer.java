package com.weldaTo.client.render;

import com.weldaTo.compat.HydraWhitePhosphorusCloudEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/**
 * The white phosphorus cloud is seen only through its smoke particles, so its renderer draws
 * nothing.
 */
public class HydraWhitePhosphorusCloudRenderer extends EntityRenderer<HydraWhitePhosphorusCloudEntity> {
    public HydraWhitePhosphorusCloudRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(HydraWhitePhosphorusCloudEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
        MultiBufferSource buffer, int packedLight) {
    }

    @Override
    public ResourceLocation m_5478_(HydraWhitePhosphorusCloudEntity entity) {
        return TextureAtlas.f_118259_;
    }
}

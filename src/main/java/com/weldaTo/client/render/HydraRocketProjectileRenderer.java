/*
 * Draws the high-explosive rocket projectile. One rocket model is baked when the renderer is
 * built. On each draw it is turned to the entity's blended yaw and pitch inside a pushed pose and
 * emitted with a fixed texture. The pose is restored before the superclass is called.
 */
package com.weldaTo.client.render;

import com.weldaTo.client.model.Hydra70RocketModel;
import com.weldaTo.compat.HydraRocketProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class HydraRocketProjectileRenderer extends EntityRenderer<HydraRocketProjectileEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("wariumtactics", "textures/entities/hydra70_he.png");

    private final Hydra70RocketModel<HydraRocketProjectileEntity> model;

    public HydraRocketProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The layer is baked once here, so every rocket this renderer draws shares one model
        // instance.
        this.model = new Hydra70RocketModel<>(context.m_174023_(Hydra70RocketModel.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(HydraRocketProjectileEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
        MultiBufferSource buffer, int packedLight) {
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110452_(TEXTURE));

        poseStack.m_85836_();
        // Yaw is blended by partialTicks between f_19859_ and m_146908_(). The drawn rocket's nose
        // lies toward -Z, so the yaw turns it a further 180 degrees and the pitch tilts it about X.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) + 180.0F));
        // Pitch is blended the same way from f_19860_ to m_146909_(). For example, 0 to 20 at
        // partialTicks 0.5 gives 10 degrees. It comes after the yaw, so it tilts the already
        // turned model.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        // The tint is full white and there is no overlay, so the texture shows unchanged at the
        // given light.
        model.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Popping here keeps both rotations out of the superclass call below.
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(HydraRocketProjectileEntity entity) {
        // Returns the same location that the draw pass binds, so the two always agree.
        return TEXTURE;
    }
}

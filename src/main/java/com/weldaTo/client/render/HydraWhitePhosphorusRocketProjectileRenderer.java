/*
 * Draws the white phosphorus rocket with the same rocket model layer as the high-explosive
 * variant, differing only in texture. On each draw the model is turned by the entity's blended yaw
 * and pitch inside a pushed pose. The pose is then restored before the superclass runs.
 */
package com.weldaTo.client.render;

import com.weldaTo.client.model.Hydra70RocketModel;
import com.weldaTo.compat.HydraWhitePhosphorusRocketProjectileEntity;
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

public class HydraWhitePhosphorusRocketProjectileRenderer
    extends EntityRenderer<HydraWhitePhosphorusRocketProjectileEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("wariumtactics", "textures/entities/hydra70_wp.png");

    private final Hydra70RocketModel<HydraWhitePhosphorusRocketProjectileEntity> model;

    public HydraWhitePhosphorusRocketProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baked once per renderer, so every white phosphorus rocket drawn shares this model.
        this.model = new Hydra70RocketModel<>(context.m_174023_(Hydra70RocketModel.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(HydraWhitePhosphorusRocketProjectileEntity entity, float entityYaw, float partialTicks,
        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The buffer depends only on TEXTURE, so fetching it before the pose changes has no effect
        // on the result.
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110452_(TEXTURE));

        poseStack.m_85836_();
        // Yaw is blended linearly from f_19859_ to m_146908_() by partialTicks. For example, 10 to
        // 30 at 0.25 gives 15, and the added 180 makes a 195 degree turn about Y.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) + 180.0F));
        // The yaw offset of 180 turns the drawn rocket's -Z nose to the direction of travel; the
        // pitch then tilts it about X.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        // Full white tint and no overlay leave the texture as drawn, lit only by packedLight.
        model.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Restoring the pose keeps the rotations out of the superclass call and out of whatever is
        // drawn next.
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(HydraWhitePhosphorusRocketProjectileEntity entity) {
        // Matches the texture bound in the draw pass.
        return TEXTURE;
    }
}

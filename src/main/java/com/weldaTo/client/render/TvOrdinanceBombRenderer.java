/*
 * Draws the TV-guided bomb with the heavy-bomb model layer and its own texture. On each draw it
 * blends the entity's yaw and pitch, turns the model with them inside a pushed pose, and restores
 * the pose. The superclass is called afterwards.
 */
package com.weldaTo.client.render;

import com.weldaTo.compat.tvmissile.TvOrdinanceBombEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.crustychunks.client.model.Modelheavybomb;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class TvOrdinanceBombRenderer extends EntityRenderer<TvOrdinanceBombEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("wariumtactics", "textures/entities/ordinance_tv_bomb.png");
    private final Modelheavybomb model;

    public TvOrdinanceBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baked once when the renderer is built and shared by every bomb drawn.
        this.model = new Modelheavybomb(context.m_174023_(Modelheavybomb.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(TvOrdinanceBombEntity entity, float entityYaw, float partialTicks,
        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110452_(TEXTURE));

        poseStack.m_85836_();
        // Yaw uses the wrapping angle blend, which takes the shorter way round. For example, from
        // 170 to -170 at partialTicks 0.5 it gives 180 rather than 0.
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        // Pitch is blended linearly with no wrapping.
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // The -90 offset is applied to the yaw before the roll, so the Z rotation that follows
        // acts in the turned frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw - 90.0F));
        // A fixed 90 is added to the pitch, so pitch 0 still rolls the model 90 degrees about Z.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F + pitch));
        model.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Popping before the superclass call keeps both rotations out of it.
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(TvOrdinanceBombEntity entity) {
        // Same texture as the draw pass binds.
        return TEXTURE;
    }
}

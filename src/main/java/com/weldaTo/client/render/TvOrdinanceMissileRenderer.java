/*
 * Draws the TV-guided missile with the guided-rocket model layer and its own texture. It blends
 * yaw and pitch for the current partial tick, turns the model inside a pushed pose, draws it, and
 * pops the pose. Only then does it call the superclass.
 */
package com.weldaTo.client.render;

import com.weldaTo.compat.tvmissile.TvOrdinanceMissileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.crustychunks.client.model.ModelIRGuidedRocket;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class TvOrdinanceMissileRenderer extends EntityRenderer<TvOrdinanceMissileEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("wariumtactics", "textures/entities/ordinance_tv_missile.png");
    private final ModelIRGuidedRocket model;

    public TvOrdinanceMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baked once here; every missile this renderer draws reuses the instance.
        this.model = new ModelIRGuidedRocket(context.m_174023_(ModelIRGuidedRocket.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(TvOrdinanceMissileEntity entity, float entityYaw, float partialTicks,
        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110452_(TEXTURE));

        poseStack.m_85836_();
        // Yaw uses the wrapping angle blend, so a crossing of ±180 takes the short path. For
        // example, -170 to 170 at partialTicks 0.5 gives -180, not 0.
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        // Pitch uses the plain linear blend.
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // The -90 offset is applied on Y first, so the Z roll below is in the turned frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw - 90.0F));
        // Adding a fixed 90 means pitch 10 yields a 100 degree roll about Z.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F + pitch));
        // Full white tint and no overlay leave the texture unchanged apart from light.
        model.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Restored before the superclass call so the rotations do not reach it.
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(TvOrdinanceMissileEntity entity) {
        return TEXTURE;
    }
}

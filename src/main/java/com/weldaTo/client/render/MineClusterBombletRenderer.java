/*
 * Draws the bomblet released by the cluster mine bomb, using the small-bomb model layer and its
 * own texture. The yaw and pitch blended across the tick turn the model inside a pushed pose. The
 * pose is popped before the superclass draws.
 */
package com.weldaTo.client.render;

import com.weldaTo.compat.MineClusterBombletEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.crustychunks.client.model.ModelSmallBomb_Converted;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class MineClusterBombletRenderer extends EntityRenderer<MineClusterBombletEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("wariumtactics", "textures/entities/mine_bomblet.png");

    private final ModelSmallBomb_Converted<MineClusterBombletEntity> model;

    public MineClusterBombletRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The small-bomb layer is baked once here and reused for every bomblet.
        this.model = new ModelSmallBomb_Converted<>(context.m_174023_(ModelSmallBomb_Converted.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(MineClusterBombletEntity entity, float yaw, float partialTicks, PoseStack pose,
        MultiBufferSource buffer, int light) {
        pose.m_85836_();
        // Linear blend of f_19859_ to m_146908_(), minus 90. For example, at partialTicks 0.5 with
        // 0 and 40 the result is 20, giving -70 degrees about Y.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        // Coming after the yaw, this Z roll acts in the turned frame. It is 90 plus the blended
        // pitch, so a level bomblet is still rolled 90 degrees.
        pose.m_252781_(Axis.f_252403_.m_252977_(90.0F + Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));

        VertexConsumer consumer = buffer.m_6299_(net.minecraft.client.renderer.RenderType.m_110452_(TEXTURE));
        // No overlay and an all-ones tint keep the texture as drawn.
        model.m_7695_(pose, consumer, light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);

        // Restores the pose so neither rotation reaches the superclass call.
        pose.m_85849_();

        super.m_7392_(entity, yaw, partialTicks, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(MineClusterBombletEntity entity) {
        // Same location the draw pass uses.
        return TEXTURE;
    }
}

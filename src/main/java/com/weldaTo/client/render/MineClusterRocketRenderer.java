/*
 * Draws the cluster mine rocket with the large-rocket model layer and its own texture. On each
 * draw the entity's blended yaw and pitch turn the model inside a pushed pose. The pose is popped
 * before the superclass runs.
 */
package com.weldaTo.client.render;

import com.weldaTo.compat.MineClusterRocketEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.mcreator.crustychunks.client.model.ModelLargeRocket;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class MineClusterRocketRenderer extends EntityRenderer<MineClusterRocketEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("wariumtactics", "textures/entities/ordinance_cluster_mine_rocket.png");

    private final ModelLargeRocket<MineClusterRocketEntity> model;

    public MineClusterRocketRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baked once per renderer; all rockets of this type share it.
        this.model = new ModelLargeRocket<>(context.m_174023_(ModelLargeRocket.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(MineClusterRocketEntity entity, float yaw, float partialTicks, PoseStack pose,
        MultiBufferSource buffer, int light) {
        pose.m_85836_();
        // Yaw is the linear blend of f_19859_ and m_146908_() by partialTicks, less 90. For
        // example, 30 to 50 at 0.5 gives 40, a 50 degree turn about Y.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        // Applied after the yaw, so the Z roll is in the turned frame. A fixed 90 plus blended
        // pitch means pitch -10 gives an 80 degree roll.
        pose.m_252781_(Axis.f_252403_.m_252977_(90.0F + Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110452_(TEXTURE));
        // Full white tint and no overlay; only the light changes the texture.
        model.m_7695_(pose, consumer, light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);

        // Keeps the rotations out of the superclass call below.
        pose.m_85849_();

        super.m_7392_(entity, yaw, partialTicks, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(MineClusterRocketEntity entity) {
        // Matches the texture bound for drawing.
        return TEXTURE;
    }
}

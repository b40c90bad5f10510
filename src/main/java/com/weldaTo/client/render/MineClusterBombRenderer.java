/*
 * Draws the cluster mine bomb using the heavy-bomb model layer with its own texture. On each draw
 * the model is turned by the entity's blended yaw and pitch inside a pushed pose. The superclass
 * is called only after the pose is restored.
 */
package com.weldaTo.client.render;

import com.weldaTo.compat.MineClusterBombEntity;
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

public class MineClusterBombRenderer extends EntityRenderer<MineClusterBombEntity> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("wariumtactics", "textures/entities/ordinance_cluster_mine_bomb.png");

    private final Modelheavybomb<MineClusterBombEntity> model;

    public MineClusterBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Baked once, so every bomb of this type shares the model instance.
        this.model = new Modelheavybomb<>(context.m_174023_(Modelheavybomb.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(MineClusterBombEntity entity, float yaw, float partialTicks, PoseStack pose,
        MultiBufferSource buffer, int light) {
        pose.m_85836_();
        // Yaw is blended linearly from f_19859_ to m_146908_() and offset by -90. For example, 10
        // to 30 at partialTicks 0.5 gives 20, so the turn is -70 degrees about Y.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        // Applied after the yaw, so it rolls the turned frame about Z. Blended pitch is added to a
        // fixed 90, so pitch 0 still rolls the model 90 degrees.
        pose.m_252781_(Axis.f_252403_.m_252977_(90.0F + Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));

        VertexConsumer consumer = buffer.m_6299_(net.minecraft.client.renderer.RenderType.m_110452_(TEXTURE));
        // White tint and no overlay draw the texture unchanged at the given light.
        model.m_7695_(pose, consumer, light, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);

        // Popped before the superclass call so the rotations do not carry into it.
        pose.m_85849_();

        super.m_7392_(entity, yaw, partialTicks, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(MineClusterBombEntity entity) {
        // The same texture the draw pass binds.
        return TEXTURE;
    }
}

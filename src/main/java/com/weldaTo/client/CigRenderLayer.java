/*
 * Adds a cigarette model to player rendering while the player has the SMOKING effect. The layer
 * holds a baked CigModel and, on each draw, attaches it to the parent model's head so it follows
 * head turns and tilts, shifts it to the mouth and draws it with the cigarette texture.
 */
package com.weldaTo.client;

import com.weldaTo.ModMobEffects;
import com.weldaTo.client.model.CigModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class CigRenderLayer extends RenderLayer<Player, PlayerModel<Player>> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("wariumtactics", "textures/entity/cig.png");
    private final CigModel<Player> model;

    public CigRenderLayer(RenderLayerParent<Player, PlayerModel<Player>> parent, CigModel<Player> model) {
        super(parent);
        this.model = model;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Player player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Without the effect the layer draws nothing and leaves the pose stack untouched.
        if (player.m_21023_(ModMobEffects.SMOKING.get())) {
            // This push and the matching pop below keep the head and mouth transforms from leaking
            // into later layers.
            poseStack.m_85836_();

            // 1. Get the head part from the player model
            PlayerModel<Player> playerModel = this.m_117386_();
            ModelPart head = playerModel.m_5585_();

            // 2. Translate the render to the head's position
            head.m_104299_(poseStack);

            // 3. Offset from the head to the player's mouth
            poseStack.m_85837_(0.1, -0.08, -0.12);

            // 4. Render the cigarette model
            VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
            // White colour and full alpha draw the texture untinted.
            this.model.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

            poseStack.m_85849_();
        }
    }
}

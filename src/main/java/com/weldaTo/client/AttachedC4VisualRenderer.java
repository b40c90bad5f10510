/*
 * Draws the attached C4 visual entity as a shrunken C4 block model turned to follow the entity's
 * yaw, using the block dispatcher taken from the provider context.
 */
package com.weldaTo.client;

import com.weldaTo.compat.AttachedC4VisualEntity;
import com.weldaTo.compat.C4Block;
import com.weldaTo.compat.C4Content;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public final class AttachedC4VisualRenderer extends EntityRenderer<AttachedC4VisualEntity> {
    private final BlockRenderDispatcher blockRenderer;

    public AttachedC4VisualRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.m_234597_();
        // A zero radius means no shadow is drawn under the entity.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(AttachedC4VisualEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        poseStack.m_85836_();
        // Turning by 180 minus yaw aligns the SOUTH-facing model with the entity; at yaw 90 the
        // block turns 90 degrees.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        poseStack.m_85841_(0.55F, 0.55F, 0.55F);
        // Applied after the 0.55 scale, the half-block shift centres the block's unit box on the
        // entity origin.
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);
        // FACING is always SOUTH here, so only the rotation above orients the model.
        this.blockRenderer.m_110912_(C4Content.c4Block().m_49966_().m_61124_(C4Block.FACING, Direction.SOUTH),
                poseStack, buffers, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(AttachedC4VisualEntity entity) {
        return InventoryMenu.f_39692_;
    }
}

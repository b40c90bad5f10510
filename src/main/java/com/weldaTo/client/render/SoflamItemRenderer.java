/*
 * Draws the SOFLAM item from a baked model instead of a flat sprite, baking it on first use. Each
 * display context adds its own rotations and picks a scale. A shared sequence then turns, flips,
 * scales and recentres the model about the middle of the item space.
 */
package com.weldaTo.client.render;

import com.weldaTo.client.model.SoflamModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class SoflamItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("wariumtactics", "textures/item/soflam.png");
    private static final double MODEL_CENTER_Y = 1.203125;
    private static final double MODEL_CENTER_Z = -0.046875;
    
    /**
     * Null until the first draw call bakes it from the entity model set.
     */
    private SoflamModel<?> model;
    
    public SoflamItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), 
              Minecraft.m_91087_().m_167973_());
    }
    
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, 
                            MultiBufferSource buffer, int light, int overlay) {
        if (model == null) {
            model = new SoflamModel<>(Minecraft.m_91087_().m_167973_().m_171103_(SoflamModel.LAYER_LOCATION));
        }
        
        poseStack.m_85836_();
        
        // Moves the pivot to the centre of the unit item space, so every later rotation and scale
        // happens about that point.
        poseStack.m_85837_(0.5, 0.5, 0.5);
        
        float yaw = 180.0f;
        float scale = 1.0f;

        // These context steps run before the shared ones below, so they act on the centred frame
        // before the flip. HEAD and unlisted contexts keep yaw 180 and scale 1.
        switch (transformType) {
            case GUI -> {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(25.0f));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(45.0f));
                // GUI clears the shared yaw, so after its 25 and 45 degree tilt only the 180
                // degree flip about X follows.
                yaw = 0.0f;
                scale = 1.45f;
            }
            case GROUND -> {
                scale = 0.85f;
            }
            case FIXED -> {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(45.0f));
                scale = 1.15f;
            }
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                scale = 1.2f;
            }
            case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                poseStack.m_85837_(0.0, 0.08, -0.2);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(15.0f));
                scale = 1.1f;
            }
            case HEAD -> {
                scale = 1.0f;
            }
            default -> {
            }
        }

        // Both turns always run; with the GUI's yaw of 0 the Y turn does nothing.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));
        poseStack.m_85841_(scale, scale, scale);
        // This runs after the scale, so the offset is in model units and puts the point (0,
        // 1.203125, -0.046875) on the pivot. At GUI scale 1.45, the Y shift spans about 1.745 item
        // units.
        poseStack.m_85837_(0.0, -MODEL_CENTER_Y, -MODEL_CENTER_Z);
        
        // The render type is taken from the model, built for TEXTURE.
        VertexConsumer vertexConsumer = buffer.m_6299_(model.m_103119_(TEXTURE));
        
        model.m_7695_(poseStack, vertexConsumer, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        
        poseStack.m_85849_();
    }
}

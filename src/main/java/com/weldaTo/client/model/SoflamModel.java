/*
 * Defines a small single-part box model and draws it without animation. createBodyLayer places
 * every box on one part named bb_main, the constructor fetches that part from the baked root, and
 * render draws it with whatever pose, light and colour the caller passes.
 */
package com.weldaTo.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class SoflamModel<T extends Entity> extends EntityModel<T> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("wariumtactics", "soflam"), "main");
    private final ModelPart body;

    public SoflamModel(ModelPart root) {
        this.body = root.m_171324_("bb_main");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The part is moved down by 24, so the main 6 by 3 by 6 box spanning y -6.25 to -3.25 ends
        // up at 17.75 to 20.75. Behind it, a 6-wide strip at z 2 to 3 sits on two 1 by 2 uprights
        // at x 2 and -3, which reach down to y -3.25, level with the bottom of the main box. The
        // three small front boxes start at z -4.5 and stand 0.5 out from the main box's front face
        // at -4.
        partdefinition.m_171599_("bb_main", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-3.0F, -6.25F, -4.0F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 9).m_171488_(-3.0F, -6.25F, 2.0F, 6.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(6, 11).m_171488_(2.0F, -5.25F, 2.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(10, 11).m_171488_(-3.0F, -5.25F, 2.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 11).m_171488_(0.25F, -5.75F, -4.5F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 14).m_171488_(-2.5F, -4.75F, -4.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(4, 14).m_171488_(-1.25F, -5.75F, -4.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        return LayerDefinition.m_171565_(meshdefinition, 32, 32);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        body.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }
}

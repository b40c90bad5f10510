/*
 * Defines a one-part rocket mesh and draws it unchanged. createBodyLayer builds a single part
 * named rocket on a 32 by 32 texture, the constructor fetches that part from the baked root, and
 * render draws it with the caller's pose, light and colour. Animation does nothing, so any
 * orientation comes only from the pose stack passed in.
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

public class Hydra70RocketModel<T extends Entity> extends EntityModel<T> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("wariumtactics", "hydra70_rocket"), "main");
    private final ModelPart rocket;

    public Hydra70RocketModel(ModelPart root) {
        this.rocket = root.m_171324_("rocket");
    }

    public static LayerDefinition createBodyLayer() {

        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The body is 16 long along z, from -7 to 9. Two narrowing nose boxes sit in front of it:
        // one 0.9 square from -8.5 to -7, then one 0.5 square from -9.5 to -8.5. The last two
        // boxes have zero height and zero width, so they form flat crossed fins 4 across, spanning
        // z 7 to 9 at the tail.
        partdefinition.m_171599_("rocket", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-0.5F, -0.5F, -7.0F, 1, 1, 16, CubeDeformation.f_171458_)

                .m_171514_(0, 17).m_171488_(-0.45F, -0.45F, -8.5F, 0.9F, 0.9F, 1.5F, CubeDeformation.f_171458_)
                .m_171514_(5, 17).m_171488_(-0.25F, -0.25F, -9.5F, 0.5F, 0.5F, 1, CubeDeformation.f_171458_)

                .m_171514_(0, 20).m_171488_(-2, 0, 7, 4, 0, 2, CubeDeformation.f_171458_)
                .m_171514_(0, 22).m_171488_(0, -2, 7, 0, 4, 2, CubeDeformation.f_171458_),
                PartPose.f_171404_);

        return LayerDefinition.m_171565_(meshdefinition, 32, 32);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        rocket.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
    }
}

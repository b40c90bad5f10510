/*
 * Builds and draws a helmet mesh for humanoid wearers, with all of its boxes on one Head part
 * nested under a Waist part, added alongside the standard humanoid parts. createBodyLayer produces
 * the layer, textured at 64 by 64, and the constructor takes the baked root of that layer and
 * keeps its Head part. At draw time the Head part takes on the humanoid head pose set during
 * animation, so the helmet follows the wearer's head while none of the other humanoid parts are
 * drawn.
 */
package com.weldaTo.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class HeavyCombatHelmetModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * The root passed to the constructor must come from a layer built by createBodyLayer, because
     * the constructor looks up Waist and then Head by name.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("wariumtactics", "heavy_combat_helmet"), "main");

    private final ModelPart Head;

    public HeavyCombatHelmetModel(ModelPart root) {
        // The superclass needs the standard humanoid parts, which is why createBodyLayer starts
        // from the humanoid base mesh rather than an empty one.
        super(root);
        this.Head = root.m_171324_("Waist").m_171324_("Head");
    }

    public static LayerDefinition createBodyLayer() {
        // Starts from the base humanoid mesh with no inflation and no vertical offset, and the
        // helmet parts are added next to those parts.
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();

        // Waist sits 12 units down and Head is placed 12 units up from it, so Head's stored offset
        // cancels out relative to the root: 12 + (-12) = 0.
        PartDefinition Waist = root.m_171599_(
                "Waist",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F)
        );

        // Boxes come in mirrored pairs that reuse one texture region: the side plate at x 3.5 with
        // width 1 spans 3.5 to 4.5, and its twin at -4.5 spans -4.5 to -3.5. The outer cheek
        // pieces at 4.5 and -5.5 mirror the same way, the width-9 bars span -4.5 to 4.5, and the
        // last box has zero depth, so it is a single flat plane.
        Waist.m_171599_(
                "Head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171488_(3.5F, -8.5F, -1.5F, 1.0F, 7.0F, 6.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(15, 16)
                        .m_171488_(3.5F, -8.5F, -4.5F, 1.0F, 3.0F, 3.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(14, 22)
                        .m_171488_(-3.5F, -8.5F, -5.5F, 7.0F, 2.0F, 1.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(40, 57)
                        .m_171488_(-4.5F, -7.0F, -6.5F, 9.0F, 1.0F, 2.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(37, 38)
                        .m_171488_(-4.5F, -6.0F, -7.5F, 9.0F, 1.0F, 2.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(42, 29)
                        .m_171488_(-4.5F, -3.0F, -7.5F, 9.0F, 1.0F, 2.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(50, 29)
                        .m_171488_(3.5F, -5.0F, -7.5F, 1.0F, 2.0F, 2.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(50, 29)
                        .m_171488_(-4.5F, -5.0F, -7.5F, 1.0F, 2.0F, 2.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(47, 44)
                        .m_171488_(4.5F, -6.5F, -5.5F, 1.0F, 1.0F, 7.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(40, 51)
                        .m_171488_(4.5F, -1.5F, -5.5F, 1.0F, 1.0F, 5.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(40, 41)
                        .m_171488_(4.5F, -5.5F, -5.5F, 1.0F, 4.0F, 6.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(40, 51)
                        .m_171488_(-5.5F, -1.5F, -5.5F, 1.0F, 1.0F, 5.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(40, 41)
                        .m_171488_(-5.5F, -5.5F, -5.5F, 1.0F, 4.0F, 6.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(47, 44)
                        .m_171488_(-5.5F, -6.5F, -5.5F, 1.0F, 1.0F, 7.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(40, 60)
                        .m_171488_(-4.5F, -2.0F, -6.5F, 9.0F, 2.0F, 2.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(15, 16)
                        .m_171488_(-4.5F, -8.5F, -4.5F, 1.0F, 3.0F, 3.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(0, 16)
                        .m_171488_(-4.5F, -8.5F, -1.5F, 1.0F, 7.0F, 6.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(0, 29)
                        .m_171488_(-3.5F, -8.5F, 3.5F, 7.0F, 7.0F, 1.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(0, 55)
                        .m_171488_(-3.5F, -9.0F, -4.5F, 7.0F, 1.0F, 8.0F,
                                new CubeDeformation(0.0F))
                        .m_171514_(0, 18)
                        .m_171488_(-0.5F, -9.5F, -1.0F, 1.0F, 1.0F, 0.0F,
                                new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F)
        );

        // The texture offsets given above are read against this 64 by 64 texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
        // Keeps the humanoid animation, which fills in the head pose that render then copies onto
        // the helmet.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer,
                        int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        Head.m_104315_(this.f_102808_); // copy the wearer's head pose
        // Head is drawn on its own rather than through Waist, so Waist's offset is never applied
        // and the copied head pose alone places the helmet.
        Head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

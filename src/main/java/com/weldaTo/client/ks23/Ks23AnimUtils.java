package com.weldaTo.client.ks23;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

import software.bernie.geckolib.cache.object.GeoBone;

public final class Ks23AnimUtils {
    private Ks23AnimUtils() {}

    /**
     * Renders a player model part using a GeckoLib bone transformation.
     * Set pivot to the bone's pivot and reset part rotations to 0.
     */
    public static void renderPartOverBone(ModelPart part, GeoBone bone, PoseStack poseStack, VertexConsumer consumer,
            int packedLight, int packedOverlay, float alpha) {
        setupModelFromBone(part, bone);
        part.m_104306_(poseStack, consumer, packedLight, packedOverlay, 1.0f, 1.0f, 1.0f, alpha);
    }

    /**
     * Only the bone's pivot is copied and the part's rotations are zeroed, so the pose comes
     * entirely from the PoseStack the caller has already moved to the bone. Rotation left on the
     * part would be applied on top of it.
     */
    public static void setupModelFromBone(ModelPart part, GeoBone bone) {
        part.m_104227_(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ());
        part.f_104203_ = 0.0f;
        part.f_104204_ = 0.0f;
        part.f_104205_ = 0.0f;
    }
}

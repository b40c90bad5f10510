/*
 * A static helper that draws one ModelPart as an arm. It first zeroes the part's position and its
 * f_104203_, f_104204_ and f_104205_ fields. It then shifts the pose by one sixteenth of a unit in
 * X (negative for the left arm, positive for the right) and by -0.25 in Y. Finally it renders the
 * part with white colour and the caller's alpha.
 */
package com.weldaTo.client.asval;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

public final class AsValAnimUtils {

    private static final float PIXEL = 1.0F / 16.0F;
    private static final float ARM_Y_OFFSET = -0.25f;
    private static final float LEFT_ARM_X_OFFSET = -PIXEL;
    private static final float RIGHT_ARM_X_OFFSET = PIXEL;

    private AsValAnimUtils() {
    }

    public static void renderArmPart(ModelPart part,
                                     PoseStack poseStack,
                                     VertexConsumer consumer,
                                     int packedLight,
                                     int packedOverlay,
                                     float alpha,
                                     boolean leftArm) {
        setupModelPart(part);

        // The push pairs with the pop in finally, so even if rendering throws, the caller's
        // PoseStack is left at the depth it had on entry.
        poseStack.m_85836_();
        float offsetX = leftArm ? LEFT_ARM_X_OFFSET : RIGHT_ARM_X_OFFSET;
        try {
            poseStack.m_252880_(offsetX, ARM_Y_OFFSET, 0.0F);
            part.m_104306_(
                    poseStack,
                    consumer,
                    packedLight,
                    packedOverlay,
                    1.0F, 1.0F, 1.0F,
                    alpha
            );
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Overwrites the part's state in place, so any values set earlier on a shared part are lost
     * before drawing.
     */
    private static void setupModelPart(ModelPart part) {
        part.m_104227_(0.0F, 0.0F, 0.0F);
        part.f_104203_ = 0.0F;
        part.f_104204_ = 0.0F;
        part.f_104205_ = 0.0F;
    }
}

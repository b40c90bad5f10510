/*
 * Renders the KS23 through GeckoLib and replaces its hand bones with parts of the local player's
 * model. m_108829_ records the display context before calling super, so later per-bone calls can
 * read it. actuallyRender caches the buffer source, so renderRecursively can fetch skin buffers
 * while GeckoLib walks the bones. renderRecursively hides any bone named as a left or right hand.
 * When the context's m_269069_() check passes and a local player exists, it draws that player's
 * arm parts at the bone's animated transform.
 */
package com.weldaTo.client.ks23;

import com.weldaTo.compat.ks23.Ks23AnimatedItem;
import com.weldaTo.compat.ks23.Ks23RenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.RenderUtils;

/**
 * GeckoLib renderer for KS23. Hides the model's own arm bones and, in first
 * person, renders the player's actual skin arm in their place.
 */
public class Ks23AnimatedItemRenderer extends GeoItemRenderer<Ks23AnimatedItem> {
    /**
     * Set in actuallyRender and read in renderRecursively; it stays null until the first
     * actuallyRender call.
     */
    protected MultiBufferSource currentBuffer;
    protected RenderType currentRenderType;
    /**
     * Starts as NONE and is overwritten on each m_108829_ call, so it always holds the most recent
     * render's context.
     */
    public ItemDisplayContext transformType = ItemDisplayContext.NONE;

    public Ks23AnimatedItemRenderer() {
        super(new Ks23AnimatedItemModel());
    }

    @Override
    public RenderType getRenderType(Ks23AnimatedItem animatable, ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        // Ignores the texture and buffer source passed in and always builds the type from this
        // animatable's texture location.
        return RenderType.m_110458_(getTextureLocation(animatable));
    }

    /**
     * Remembers the display context and marks in Ks23RenderState whether
     * rendering happens in first-person for the duration of the render.
     */
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                          MultiBufferSource buffer, int packedLight, int packedOverlay) {
        this.transformType = transformType;
        Ks23RenderState.enter(transformType.m_269069_());
        // The finally block runs exit even if super throws, so the entered state cannot carry over
        // into later item renders.
        try {
            super.m_108829_(stack, transformType, poseStack, buffer, packedLight, packedOverlay);
        } finally {
            Ks23RenderState.exit();
        }
    }

    @Override
    public void actuallyRender(PoseStack poseStack, Ks23AnimatedItem animatable, BakedGeoModel model, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        currentBuffer = bufferSource;
        currentRenderType = renderType;
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Hide the model's arm/hand bones; in first-person, draw the
     * player's actual skin arm at that bone's transform instead.
     */
    @Override
    public void renderRecursively(PoseStack poseStack, Ks23AnimatedItem animatable, GeoBone bone, RenderType renderType,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        String name = bone.getName();
        // Matching ignores case, so "LEFTARM" or "l" count as hand bones, while a name such as
        // "LeftHand" does not and is drawn normally.
        boolean isLeft = name.equalsIgnoreCase("Left") || name.equalsIgnoreCase("LeftArm")
                || name.equalsIgnoreCase("L") || name.equalsIgnoreCase("left");
        boolean isRight = name.equalsIgnoreCase("Right") || name.equalsIgnoreCase("RightArm")
                || name.equalsIgnoreCase("R") || name.equalsIgnoreCase("right");
        boolean isHandBone = isLeft || isRight;

        // Always hide the model's own arm geometry.
        if (isHandBone)
            bone.setHidden(true);

        if (transformType.m_269069_() && isHandBone) {
            Minecraft mc = Minecraft.m_91087_();
            AbstractClientPlayer player = mc.f_91074_;
            if (player != null) {
                // Use the actual skin arm of the player model (f_102811_ = right,
                // f_102812_ = left).
                PlayerRenderer pr = (PlayerRenderer) (Object) mc.m_91290_().m_114382_(player);
                PlayerModel<AbstractClientPlayer> playerModel =
                        (PlayerModel<AbstractClientPlayer>) (Object) pr.m_7200_();

                // Pushed here and popped in the finally below, so the bone transform and arm
                // offset never leak into the rest of the model.
                poseStack.m_85836_();
                try {
                    // These five steps follow GeckoLib's own bone order: move to the bone, move to
                    // its pivot, rotate, scale, then move back. This places the arm exactly where
                    // the animated bone sits.
                    RenderUtils.translateMatrixToBone(poseStack, bone);
                    RenderUtils.translateToPivotPoint(poseStack, bone);
                    RenderUtils.rotateMatrixAroundBone(poseStack, bone);
                    RenderUtils.scaleMatrixForBone(poseStack, bone);
                    RenderUtils.translateAwayFromPivotPoint(poseStack, bone);

                    ResourceLocation skin = player.m_108560_();
                    VertexConsumer skinSolid = currentBuffer.m_6299_(RenderType.m_110446_(skin));
                    // Both buffers come from the same skin texture; each arm is drawn in two
                    // parts, the first to skinSolid and the second to skinCutout.
                    VertexConsumer skinCutout = currentBuffer.m_6299_(RenderType.m_110458_(skin));

                    // Draw the arm faintly when the player is invisible.
                    float armAlpha = player.m_20145_() ? 0.15f : 1f;

                    if (isLeft) {
                        // 0.0625 is one sixteenth of a unit and 0.125 is two sixteenths. The sign
                        // of x flips between the two sides, so left and right arms are shifted
                        // mirror-wise.
                        poseStack.m_252880_(-0.0625f, 0.125f, 0f); // offset from the bone to the arm
                        // renderPartOverBone resets the part's pivot to the bone's pivot and
                        // zeroes its rotations, so the part's own pose does not add to the bone
                        // transform already applied.
                        Ks23AnimUtils.renderPartOverBone(playerModel.f_102812_, bone, poseStack, skinSolid,
                                packedLight, OverlayTexture.f_118083_, armAlpha);
                        Ks23AnimUtils.renderPartOverBone(playerModel.f_103374_, bone, poseStack, skinCutout,
                                packedLight, OverlayTexture.f_118083_, armAlpha);
                    } else {
                    	poseStack.m_252880_(0.0625f, 0.125f, 0f); // offset from the bone to the arm
                        Ks23AnimUtils.renderPartOverBone(playerModel.f_102811_, bone, poseStack, skinSolid,
                                packedLight, OverlayTexture.f_118083_, armAlpha);
                        Ks23AnimUtils.renderPartOverBone(playerModel.f_103375_, bone, poseStack, skinCutout,
                                packedLight, OverlayTexture.f_118083_, armAlpha);
                    }

                    // Switch the buffer back to the gun texture.
                    currentBuffer.m_6299_(RenderType.m_110458_(getTextureLocation(animatable)));
                } finally {
                    poseStack.m_85849_();
                }
            }
        }

        // Runs for every bone, including the hand bones, so GeckoLib still handles them and their
        // children with the hidden flag set above.
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

// Stand-in for GeckoLib 4: only what this mod calls, kept plain. Drawing itself does nothing; a render
// runs the item's animation controllers for the stack and walks the model's bones.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.RenderUtils;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;
    protected ItemStack currentItemStack;
    private final List<String> drawnBones = new ArrayList<>();

    public GeoItemRenderer(GeoModel<T> model) {
        // The parent gets a null dispatcher and model set, where GeckoLib passes the game's own.
        super(null, null);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() { return model; }
    public ResourceLocation getTextureLocation(T animatable) { return model.getTextureResource(animatable); }
    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) { return RenderType.m_110458_(texture); }
    /** Names of the bones drawn (not hidden) by the last render. */
    public List<String> standInDrawnBones() { return drawnBones; }

    @SuppressWarnings("unchecked")
    @Override public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        T animatable = (T) stack.m_41720_();
        currentItemStack = stack;
        AnimationState<T> state = new AnimationState<>(animatable);
        state.setData(DataTickets.ITEMSTACK, stack);
        // Controllers run with only the stack as data, and their animations never reach the bone
        // poses here, whereas GeckoLib applies keyframes to the bones.
        animatable.getAnimatableInstanceCache().<T>getManagerForId(GeoItem.getId(stack)).standInProcess(state);
        drawnBones.clear();
        // Partial tick is fixed at 0 here, not the frame's value.
        RenderType renderType = getRenderType(animatable, getTextureLocation(animatable), buffer, 0);
        poseStack.m_85836_();
        actuallyRender(poseStack, animatable, model.getBakedModel(model.getModelResource(animatable)), renderType, buffer, buffer.m_6299_(renderType),
                false, 0, packedLight, packedOverlay, 1, 1, 1, 1);
        poseStack.m_85849_();
    }

    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        for (GeoBone bone : model.topLevelBones())
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        RenderUtils.translateMatrixToBone(poseStack, bone);
        RenderUtils.translateToPivotPoint(poseStack, bone);
        RenderUtils.rotateMatrixAroundBone(poseStack, bone);
        RenderUtils.scaleMatrixForBone(poseStack, bone);
        RenderUtils.translateAwayFromPivotPoint(poseStack, bone);
        // Children are walked even under a hidden bone, so they still count as drawn, whereas
        // GeckoLib skips the children that a hidden bone hides.
        if (!bone.isHidden()) drawnBones.add(bone.getName());
        for (GeoBone child : bone.getChildBones())
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}

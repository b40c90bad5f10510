// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** Draws a living entity: poses its model, renders it, then each layer. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.f_114477_ = shadowRadius;
    }

    @Override public M m_7200_() { return model; }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return layers.add(layer); }   // add layer

    public List<RenderLayer<T, M>> standInLayers() { return layers; }

    /**
     * Far less than the game's render: no Forge render events, no body rotation, flip or scale,
     * limb swing fixed at 0, and never a hurt overlay.
     */
    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.f_19797_ + partialTick;
        float headYaw = entity.m_146908_() - yaw, headPitch = entity.m_146909_();
        pose.m_85836_();
        model.m_6973_(entity, 0, 0, age, headYaw, headPitch);
        model.m_7695_(pose, buffers.m_6299_(model.m_103119_(m_5478_(entity))), light, OverlayTexture.f_118083_, 1, 1, 1, 1);
        for (RenderLayer<T, M> l : layers) l.m_6494_(pose, buffers, light, entity, 0, 0, partialTick, age, headYaw, headPitch);
        pose.m_85849_();
    }
}

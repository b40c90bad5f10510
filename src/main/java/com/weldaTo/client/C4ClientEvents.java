/*
 * Registers client rendering for the C4 content on the mod event bus: the thrown charge is drawn
 * as its item sprite, the attached visual through AttachedC4VisualRenderer, and the C4 block gets
 * the render type the other setup code uses for cutout blocks.
 */
package com.weldaTo.client;

import com.weldaTo.compat.C4Content;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class C4ClientEvents {
    private C4ClientEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(C4Content.thrownC4EntityType(), ThrownItemRenderer::new);
        event.registerEntityRenderer(C4Content.attachedC4VisualEntityType(), AttachedC4VisualRenderer::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork moves the render-layer change to the main thread instead of the parallel
        // setup worker.
        event.enqueueWork(() -> ItemBlockRenderTypes.setRenderLayer(C4Content.c4Block(), RenderType.m_110463_()));
    }
}

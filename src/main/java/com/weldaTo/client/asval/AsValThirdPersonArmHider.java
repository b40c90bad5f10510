package com.weldaTo.client.asval;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Both handlers are subscribed on the client Forge bus but have empty bodies, so player rendering
 * is left unchanged.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AsValThirdPersonArmHider {

    private AsValThirdPersonArmHider() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Third-person AS-VAL body arm hiding is disabled.
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // Third-person AS-VAL body arm hiding is disabled.
    }
}

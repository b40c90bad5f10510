/*
 * Client-only mod-bus subscriber that, during client setup, queues
 * SodiumDynamicLightsCompat::registerHandlers through enqueueWork so it runs on the main thread
 * rather than during parallel setup.
 */
package com.weldaTo.compat.illumination;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class IlluminationDynamicLightsModEvents {
    private IlluminationDynamicLightsModEvents() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(SodiumDynamicLightsCompat::registerHandlers);
    }
}

/*
 * Registers the mod's eight key mappings, kept as fields of ClientKeyEvents, during the mod-bus
 * key registration event; the mapping objects are created there and only handed over here, so a
 * new key must be named in this method to be registered.
 */
package com.weldaTo.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientKeyMappingEvents {
    private ClientKeyMappingEvents() {
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(ClientKeyEvents.RELOAD_KEY);
        event.register(ClientKeyEvents.AIM_TOGGLE_KEY);
        event.register(ClientKeyEvents.RS_CAMERA_ZOOM_KEY);
        event.register(ClientKeyEvents.RS_CAMERA_NIGHT_VISION_KEY);
        event.register(ClientKeyEvents.RS_CAMERA_DESIGNATE_KEY);
        event.register(ClientKeyEvents.RS_CAMERA_DESIGNATE_CONFIRM_KEY);
        event.register(ClientKeyEvents.RS_CAMERA_DESIGNATE_MODE_KEY);
        event.register(ClientKeyEvents.RADAR_SCREEN_TOGGLE_KEY);
    }
}

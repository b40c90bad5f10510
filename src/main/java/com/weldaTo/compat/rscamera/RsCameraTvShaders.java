/*
 * Loads two client shader programs during Forge's shader registration on the mod event bus, client
 * side only, and publishes each loaded instance through a public static field that render code
 * reads. Both shaders use the same vertex format, and each is registered in its own try block, so
 * if one fails to build its field stays null and the other still loads.
 */
package com.weldaTo.compat.rscamera;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "wariumtactics", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RsCameraTvShaders {
    private static final Logger LOGGER = LogManager.getLogger("wariumtactics-rs-tv");

    /**
     * Assigned only by the callback passed to registerShader below, so it is null before shader
     * registration and stays null if building this shader threw; readers must check for null.
     */
    public static ShaderInstance RS_TV_SCREEN;
    public static ShaderInstance RS_BLIT;

    /**
     * Holds only static state and the event handler, so it is never instantiated.
     */
    private RsCameraTvShaders() {}

    /** Registers the RS camera client shaders; a failure for one shader is logged and does not stop the other. */
    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // Forge calls the consumer with the loaded instance, and the consumer is the only
            // place the public field is written.
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            new ResourceLocation("wariumtactics", "rs_camera_tv_screen"),
                            DefaultVertexFormat.f_85817_),
                    shader -> RS_TV_SCREEN = shader);
        } catch (Throwable t) {
            LOGGER.error("Failed to register RS camera TV shader (rs_camera_tv_screen)", t);
        }
        try {
            event.registerShader(
                    new ShaderInstance(
                            event.getResourceProvider(),
                            new ResourceLocation("wariumtactics", "rs_camera_blit"),
                            DefaultVertexFormat.f_85817_),
                    shader -> RS_BLIT = shader);
        } catch (Throwable t) {
            LOGGER.error("Failed to register RS camera blit shader (rs_camera_blit)", t);
        }
    }
}

/*
 * Draws a full-screen visor texture over the HUD while the local player wears the heavy combat
 * helmet. The pre-render event is narrowed to the hotbar layer and the head slot is checked. The
 * 16:9 texture is then scaled to cover the window and drawn with blending, and the blend state is
 * reset afterwards.
 */
package com.weldaTo.client;

import com.weldaTo.ModItems;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public class HelmetOverlayHandler {

    private static final ResourceLocation VISOR_OVERLAY =
            new ResourceLocation(
                    "wariumtactics",
                    "textures/misc/heavy_helmet_visor.png"
            );

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Pre event) {

        // Draw ONCE, on ONE layer
        Minecraft mc = Minecraft.m_91087_();
        // Without a player there is no head slot to read.
        if (mc.f_91074_ == null) return;

        // The pre event fires for each overlay layer, and only one whose id path is "hotbar"
        // passes, whatever its namespace. The event is not cancelled, so the hotbar still renders
        // after the visor.
        if (event.getOverlay() == null ||
                !event.getOverlay().id().m_135815_().equals("hotbar")) {
            return;
        }

        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        if (helmet.m_41619_() || helmet.m_41720_() != ModItems.HEAVY_COMBAT_HELMET.get()) {
            return;
        }

        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();

        // Blending lets transparent parts of the visor show what lies behind them, and the white
        // shader colour keeps an earlier tint off the texture.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Scale the 16:9 visor so it covers the whole screen, centred
        float screenAspect = (float) screenWidth / screenHeight;
        float textureAspect = 16f / 9f;

        int drawWidth = screenWidth;
        int drawHeight = screenHeight;
        int xOffset = 0;
        int yOffset = 0;

        // A 2560x1080 window is wider than 16:9, so drawHeight becomes 1440 and yOffset -180,
        // cropping top and bottom. A 1920x1200 window takes the else branch: drawWidth 2133,
        // xOffset -106, cropping the sides.
        if (screenAspect > textureAspect) {
            drawHeight = (int) (screenWidth / textureAspect);
            yOffset = (screenHeight - drawHeight) / 2;
        } else {
            drawWidth = (int) (screenHeight * textureAspect);
            xOffset = (screenWidth - drawWidth) / 2;
        }

        event.getGuiGraphics().m_280163_(
                VISOR_OVERLAY,
                xOffset,
                yOffset,
                0,
                0,
                drawWidth,
                drawHeight,
                drawWidth,
                drawHeight
        );

        // Turning blending off again keeps it from leaking into layers drawn after this one.
        RenderSystem.disableBlend();
    }
}

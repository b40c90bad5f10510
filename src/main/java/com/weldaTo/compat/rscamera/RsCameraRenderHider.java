/*
 * On the client, while RsCameraClientState reports a camera view, cancels rendering of the
 * first-person hand and of the client's own player model held in f_91074_. Other players still
 * render normally.
 */
package com.weldaTo.compat.rscamera;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RsCameraRenderHider {

    /**
     * Requires the Minecraft instance and its f_91074_ player to exist before it asks
     * RsCameraClientState.
     */
    private static boolean active() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.f_91074_ != null && RsCameraClientState.isViewing();
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent e) {
        if (!active()) return;
        e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre e) {
        if (!active()) return;

        Player p = e.getEntity();
        // Only the player held in f_91074_ is hidden; other players' models are left alone.
        if (p == Minecraft.m_91087_().f_91074_) {
            e.setCanceled(true);
        }
    }
}

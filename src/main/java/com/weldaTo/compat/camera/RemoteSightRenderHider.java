/*
 * Cancels rendering of the local player's body and hand on the client while
 * RemoteSightClientState.active is set and m_91288_ returns an entity other than the local player.
 * active() is evaluated on each render event, and other players still render.
 */
package com.weldaTo.compat.camera;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side helper that hides the local player body and hand when remote sight is active. */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RemoteSightRenderHider {

    private static boolean active() {
        Minecraft mc = Minecraft.m_91087_();
        // Any null along the way yields false, so nothing is hidden.
        return mc != null
            && mc.f_91074_ != null
            && RemoteSightClientState.active && mc.m_91288_() != null
            && mc.m_91288_() != mc.f_91074_;
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre e) {
        if (!active()) return;
        Player p = e.getEntity();
        // Only the local player's body is cancelled; render events for other players pass through.
        if (p == Minecraft.m_91087_().f_91074_) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent e) {
        if (active()) e.setCanceled(true);
    }
}

package com.weldaTo.client.ks23;

import com.weldaTo.compat.ks23.Ks23AnimatedItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents the KS23 from playing the vanilla swing animation outside first-person
 * view while the player holds down the attack or use key.
 */
@Mod.EventBusSubscriber(modid = "wariumtactics", value = Dist.CLIENT)
public final class Ks23SwingCancelClientEvents {
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Only applies outside first-person view.
        if (mc.f_91066_.m_92176_().m_90612_()) return;

        ItemStack main = mc.f_91074_.m_21205_();
        if (!(main.m_41720_() instanceof Ks23AnimatedItem)) return;

        boolean clicking = mc.f_91066_.f_92096_.m_90857_() || mc.f_91066_.f_92095_.m_90857_();
        if (!clicking) return;

        // Reset the swing state every tick while a key is held.
        mc.f_91074_.f_20911_ = false;
        // Applies only while a key is held, so once both keys are released the swing behaves
        // normally again.
        mc.f_91074_.f_20913_ = 0;
        mc.f_91074_.f_20921_ = 0;
    }
}

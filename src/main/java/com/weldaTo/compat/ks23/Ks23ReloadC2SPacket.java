package com.weldaTo.compat.ks23;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the reload key was pressed. A KS-23 in the sender's main hand starts loading or
 * unloading one shell.
 */
public class Ks23ReloadC2SPacket {
    public static void encode(Ks23ReloadC2SPacket msg, FriendlyByteBuf buf) {
    }

    public static Ks23ReloadC2SPacket decode(FriendlyByteBuf buf) {
        return new Ks23ReloadC2SPacket();
    }

    public static void handle(Ks23ReloadC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            ItemStack held = sender.m_21205_();
            if (held.m_41720_() instanceof Ks23AnimatedItem) {
                Ks23AnimatedItem.beginReloadOrUnload(sender, held);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

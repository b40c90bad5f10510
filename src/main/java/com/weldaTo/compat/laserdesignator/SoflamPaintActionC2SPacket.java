/*
 * An empty request from client to server. On receipt, the server's main thread asks the
 * designation events to confirm a SOFLAM point for the sending player.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client click while scoping with the SOFLAM: the server paints the point under the reticle.
 */
public record SoflamPaintActionC2SPacket() {

    public static void encode(SoflamPaintActionC2SPacket msg, FriendlyByteBuf buf) {
    }

    public static SoflamPaintActionC2SPacket decode(FriendlyByteBuf buf) {
        return new SoflamPaintActionC2SPacket();
    }

    public static void handle(SoflamPaintActionC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The context is fetched once and captured, so the queued task reads its sender from that
        // same context.
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sender there is no player to act for, so the request does nothing.
            if (player != null) LaserDesignationServerEvents.confirmSoflamPointDesignation(player);
        });
        context.setPacketHandled(true);
    }
}

/*
 * Client-to-server request to turn camera-owned designation mode on or off, carried as a single
 * boolean. The handler runs the change on the server thread for the sending player through
 * LaserDesignationServerEvents.setCameraDesignationMode.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.LaserDesignationServerEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RsCameraDesignationToggleC2SPacket {
    private final boolean enabled;

    public RsCameraDesignationToggleC2SPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(RsCameraDesignationToggleC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static RsCameraDesignationToggleC2SPacket decode(FriendlyByteBuf buf) {
        return new RsCameraDesignationToggleC2SPacket(buf.readBoolean());
    }

    public static void handle(RsCameraDesignationToggleC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sending player, the request is dropped.
            if (player == null) return;
            LaserDesignationServerEvents.setCameraDesignationMode(player, msg.enabled);
        });
        // The packet is marked handled right away, before the queued work has run.
        context.setPacketHandled(true);
    }
}

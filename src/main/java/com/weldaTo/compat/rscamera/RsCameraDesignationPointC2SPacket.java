/*
 * Carries one flag from a client's camera keys to the server. True asks the designation events to
 * cycle the point mode, and false asks them to confirm the point. The server makes this choice on
 * its main thread, for the sending player only.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.LaserDesignationServerEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request from the camera's designate keys: cycle the point mode, or confirm (place or
 * clear) the point.
 */
public record RsCameraDesignationPointC2SPacket(boolean cycleMode) {

    public static void encode(RsCameraDesignationPointC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.cycleMode);
    }

    public static RsCameraDesignationPointC2SPacket decode(FriendlyByteBuf buf) {
        return new RsCameraDesignationPointC2SPacket(buf.readBoolean());
    }

    public static void handle(RsCameraDesignationPointC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Each packet triggers exactly one of the two actions. No point or target travels with
            // it, since only the player is passed on.
            if (msg.cycleMode) LaserDesignationServerEvents.cycleCameraPointDesignationMode(player);
            else LaserDesignationServerEvents.confirmCameraPointDesignation(player);
        });
        context.setPacketHandled(true);
    }
}

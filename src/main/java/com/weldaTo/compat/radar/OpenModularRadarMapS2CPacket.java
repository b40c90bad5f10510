/*
 * Uses the same wire layout as the refresh packet. The difference is the call on arrival: the
 * decoded snapshot goes to the map client's open, not update, on the client's main thread.
 */
package com.weldaTo.compat.radar;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server's answer to RequestOpenModularRadarMapC2SPacket: the snapshot that opens the map.
 */
public record OpenModularRadarMapS2CPacket(ModularRadarSnapshot snapshot) {
    public static void encode(OpenModularRadarMapS2CPacket msg, FriendlyByteBuf buf) {
        // Substituting empty(null) for null means the receiver decodes a snapshot, never nothing,
        // and open is then called with it.
        ModularRadarSnapshot.encode(msg.snapshot == null ? ModularRadarSnapshot.empty(null) : msg.snapshot, buf);
    }

    public static OpenModularRadarMapS2CPacket decode(FriendlyByteBuf buf) {
        return new OpenModularRadarMapS2CPacket(ModularRadarSnapshot.decode(buf));
    }

    public static void handle(OpenModularRadarMapS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ModularRadarMapClient.open(msg.snapshot)));
        context.setPacketHandled(true);
    }
}

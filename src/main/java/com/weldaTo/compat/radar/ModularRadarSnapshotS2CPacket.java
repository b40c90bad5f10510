/*
 * Delivers a refreshed radar snapshot to the client. The snapshot type does its own encoding and
 * decoding, and handle passes the decoded result to the map client's update on the main thread.
 */
package com.weldaTo.compat.radar;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server's answer to RequestModularRadarSnapshotC2SPacket: a fresh snapshot for the open map.
 */
public record ModularRadarSnapshotS2CPacket(ModularRadarSnapshot snapshot) {
    public static void encode(ModularRadarSnapshotS2CPacket msg, FriendlyByteBuf buf) {
        // A null snapshot goes out as ModularRadarSnapshot.empty(null), so the client always has a
        // snapshot to decode. The record on the sending side still holds null.
        ModularRadarSnapshot.encode(msg.snapshot == null ? ModularRadarSnapshot.empty(null) : msg.snapshot, buf);
    }

    public static ModularRadarSnapshotS2CPacket decode(FriendlyByteBuf buf) {
        return new ModularRadarSnapshotS2CPacket(ModularRadarSnapshot.decode(buf));
    }

    public static void handle(ModularRadarSnapshotS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ModularRadarMapClient.update(msg.snapshot)));
        context.setPacketHandled(true);
    }
}

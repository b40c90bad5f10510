/*
 * Tells a client whose paint just had ordnance launched at it. The designator's UUID is the only
 * payload, and handle hands it to the client paint state on the main thread to start the marker
 * blink.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Ordnance was launched at a designator's paint: its marker blinks on the client.
 */
public record FriendlyPaintLaunchS2CPacket(UUID designator) {

    public static void encode(FriendlyPaintLaunchS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.designator);
    }

    public static FriendlyPaintLaunchS2CPacket decode(FriendlyByteBuf buf) {
        return new FriendlyPaintLaunchS2CPacket(buf.m_130259_());
    }

    public static void handle(FriendlyPaintLaunchS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queuing the work and guarding it with Dist.CLIENT keeps a dedicated server from ever
        // touching the client paint state.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                FriendlyPaintClientState.triggerLaunchBlink(msg.designator)));
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Carries one int, the flash length in ticks, from server to client: encode writes it, decode
 * reads it back, and handle passes it to FlashbangClientHandler.receiveFlashbang at strength 1.0.
 */
package com.weldaTo.compat.ks23;

import com.weldaTo.FlashbangClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a flash of full strength lasting ticks, as a Zvezda shell's burst gives.
 */
public class FlashOnlyS2CPacket {
    private final int ticks;

    public FlashOnlyS2CPacket(int ticks) {
        this.ticks = ticks;
    }

    public static void encode(FlashOnlyS2CPacket msg, FriendlyByteBuf buf) {
        // decode must read this single int in the same order.
        buf.writeInt(msg.ticks);
    }

    public static FlashOnlyS2CPacket decode(FriendlyByteBuf buf) {
        return new FlashOnlyS2CPacket(buf.readInt());
    }

    public static void handle(FlashOnlyS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the call onto the main thread, and DistExecutor keeps
        // FlashbangClientHandler from loading on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> FlashbangClientHandler.receiveFlashbang(msg.ticks, 1.0f)));
        ctx.get().setPacketHandled(true);
    }
}

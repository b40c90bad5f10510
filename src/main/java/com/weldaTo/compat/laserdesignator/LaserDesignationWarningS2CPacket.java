/*
 * Server-to-client warning message holding one of the four state codes below, a display tick count
 * and a source name. The fields are encoded and decoded in one fixed order, and the record is
 * handed to the client HUD on arrival.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record LaserDesignationWarningS2CPacket(int state, int displayTicks, String sourceName) {
    public static final int CLEAR = 0;
    public static final int BEING_PAINTED = 1;
    public static final int PAINT_LOCKED = 2;
    public static final int LOST = 3;

    public static void encode(LaserDesignationWarningS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.state);
        buf.writeInt(msg.displayTicks);
        // A null source name goes out as an empty string, and decode reads it back with the same
        // limit of 96.
        buf.m_130072_(msg.sourceName == null ? "" : msg.sourceName, 96);
    }

    public static LaserDesignationWarningS2CPacket decode(FriendlyByteBuf buf) {
        return new LaserDesignationWarningS2CPacket(buf.readInt(), buf.readInt(), buf.m_130136_(96));
    }

    public static void handle(LaserDesignationWarningS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread and only on the client side, and the packet is marked handled
        // whichever side this is.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> LaserDesignationHudClient.updateWarning(msg)
        ));
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Server-to-client message carrying a designation status: a state code from the constants below,
 * three tick counters and a ship name. encode and decode handle the same five fields in the same
 * order, and handle passes the decoded record to the client HUD.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record LaserDesignationStatusS2CPacket(int state, int progressTicks, int requiredTicks, int cooldownTicks, String shipName) {
    public static final int CLEAR = 0;
    public static final int SEARCHING = 1;
    public static final int PAINTING = 2;
    public static final int PAINTED = 3;
    public static final int LOST = 4;
    public static final int COOLDOWN = 5;

    public static void encode(LaserDesignationStatusS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.state);
        buf.writeInt(msg.progressTicks);
        buf.writeInt(msg.requiredTicks);
        buf.writeInt(msg.cooldownTicks);
        // A null name is sent as an empty string, and the limit 96 here must stay equal to the one
        // decode reads with.
        buf.m_130072_(msg.shipName == null ? "" : msg.shipName, 96);
    }

    public static LaserDesignationStatusS2CPacket decode(FriendlyByteBuf buf) {
        return new LaserDesignationStatusS2CPacket(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.m_130136_(96));
    }

    public static void handle(LaserDesignationStatusS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued for the main thread and runs only on the client side, so a dedicated
        // server never calls into the HUD class.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> LaserDesignationHudClient.updateStatus(msg)
        ));
        ctx.get().setPacketHandled(true);
    }
}

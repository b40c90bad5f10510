/*
 * Sends a state code and the world coordinates of the designator's own paint marker to its client.
 * handle rebuilds the coordinates into a vector and passes the state and point to the client paint
 * state. The wire layout is one int followed by three doubles, in the same order on both sides.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The designator's own paint marker: state 1 painted at the point, 2 lost there, other values
 * clear it.
 */
public record SoflamPaintMarkerS2CPacket(int state, double x, double y, double z) {

    public static void encode(SoflamPaintMarkerS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.state);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static SoflamPaintMarkerS2CPacket decode(FriendlyByteBuf buf) {
        return new SoflamPaintMarkerS2CPacket(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(SoflamPaintMarkerS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The point is rebuilt for every state, including the clearing ones, so the sender must
        // still fill in x, y and z.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                FriendlyPaintClientState.updateOwn(msg.state, new Vec3(msg.x, msg.y, msg.z))));
        ctx.get().setPacketHandled(true);
    }
}

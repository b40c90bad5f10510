/*
 * Reports the camera's point designation to its client: a mode label, a locked flag and a point.
 * They are written and read in that order, then stored in the client camera state on the main
 * thread.
 */
package com.weldaTo.compat.rscamera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client state of the camera's point designation: its mode label, whether a point is
 * held, and the point.
 */
public record RsCameraDesignationPointS2CPacket(String mode, boolean locked, double x, double y, double z) {

    public static void encode(RsCameraDesignationPointS2CPacket msg, FriendlyByteBuf buf) {
        // A null mode goes out as an empty string, so the client never receives null. The 32 here
        // is a length bound that must stay equal to the one passed when decoding.
        buf.m_130072_(msg.mode == null ? "" : msg.mode, 32);
        buf.writeBoolean(msg.locked);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static RsCameraDesignationPointS2CPacket decode(FriendlyByteBuf buf) {
        return new RsCameraDesignationPointS2CPacket(buf.m_130136_(32), buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(RsCameraDesignationPointS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                RsCameraClientState.setCameraDesignationPointState(msg.mode, msg.locked, new Vec3(msg.x, msg.y, msg.z))));
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Carries a TV missile's camera pose from the server to the viewing client. The pose is the
 * missile and camera ids, a position, yaw and pitch, and fuel as a whole-number percent. Fields go
 * out in declaration order and decode reads them back in exactly that order. handle then applies
 * them to the client missile state on the main thread.
 */
package com.weldaTo.compat.tvmissile;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The server's pose of a TV missile's camera, with the missile's fuel, for the viewing client.
 */
public record TvMissilePoseS2CPacket(int missileId, int cameraId, double x, double y, double z, float yaw, float pitch, int fuelPercent) {

    public static void encode(TvMissilePoseS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.missileId);
        buf.writeInt(msg.cameraId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
        // Fuel is last on the wire. Adding a field means changing encode, decode and the
        // constructor argument order together.
        buf.writeInt(msg.fuelPercent);
    }

    public static TvMissilePoseS2CPacket decode(FriendlyByteBuf buf) {
        return new TvMissilePoseS2CPacket(buf.readInt(), buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readInt());
    }

    public static void handle(TvMissilePoseS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                TvMissileClientState.applyServerPose(msg.missileId, msg.cameraId, msg.x, msg.y, msg.z, msg.yaw, msg.pitch, msg.fuelPercent)));
        ctx.get().setPacketHandled(true);
    }
}

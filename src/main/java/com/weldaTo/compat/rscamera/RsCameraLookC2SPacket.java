/*
 * Carries a client's yaw and pitch to the server and applies them to the remote camera entity that
 * the sending player is viewing, as recorded in RsCameraViewState.
 */
package com.weldaTo.compat.rscamera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class RsCameraLookC2SPacket {

    private final float yaw;
    private final float pitch;

    public RsCameraLookC2SPacket(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * Yaw is written before pitch, and decode reads them back in the same order.
     */
    public static void encode(RsCameraLookC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
    }

    public static RsCameraLookC2SPacket decode(FriendlyByteBuf buf) {
        return new RsCameraLookC2SPacket(buf.readFloat(), buf.readFloat());
    }

    public static void handle(RsCameraLookC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The queued work stops quietly if there is no sender, no view entry, no loaded camera
        // dimension, or no RsRemoteCameraEntity with the stored id.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            RsCameraViewState.Entry e = RsCameraViewState.get(sp);
            if (e == null) return;

            ServerLevel lvl = sp.f_8924_.m_129880_(e.cameraDim());
            if (lvl == null) return;

            Entity camEnt = lvl.m_6815_(e.cameraEntityId());
            if (camEnt instanceof RsRemoteCameraEntity rce) {
                rce.applyViewAngles(msg.yaw, msg.pitch);
            }
        });

        // The packet is marked handled right away, while the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}

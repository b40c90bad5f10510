/*
 * Carries a single entity id from server to client, where the client switches its camera to view
 * from that entity.
 */
package com.weldaTo.compat.camera;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class SetCameraViewS2CPacket {
    private final int entityId;

    public SetCameraViewS2CPacket(int entityId) { this.entityId = entityId; }

    public static void encode(SetCameraViewS2CPacket msg, FriendlyByteBuf buf) {
        // The id is written as a fixed four-byte int, and decode must read it back the same way to
        // keep the buffer aligned.
        buf.writeInt(msg.entityId);
    }

    public static SetCameraViewS2CPacket decode(FriendlyByteBuf buf) {
        return new SetCameraViewS2CPacket(buf.readInt());
    }

    public static void handle(SetCameraViewS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // This work runs on the client's main thread. Nothing happens if no level is loaded or if
        // the id is not found in it, for example when that entity has not yet reached the client.
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            ClientLevel level = mc.f_91073_;
            if (level == null) return;
            Entity ent = level.m_6815_(msg.entityId);
            if (ent != null) mc.m_91118_(ent);
        });
        ctx.get().setPacketHandled(true);
    }
}

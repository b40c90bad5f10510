/*
 * Sends a client's yaw and pitch for a camera entity by entity id, written as int, float, float
 * and read back in that order. Inside enqueueWork, handle ignores the packet when there is no
 * sender, either angle is not finite, or the entity is not a CameraEntity matching the sender's
 * active camera id. Otherwise applyLook sets the angles and limits pitch to ±60.
 */
package com.weldaTo.compat.camera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class CameraLookC2SPacket {
    private final int camId;
    private final float yaw;
    private final float pitch;

    public CameraLookC2SPacket(int camId, float yaw, float pitch) {
        this.camId = camId;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static void encode(CameraLookC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.camId);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
    }

    public static CameraLookC2SPacket decode(FriendlyByteBuf buf) {
        return new CameraLookC2SPacket(buf.readInt(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(CameraLookC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            if (!Float.isFinite(msg.yaw) || !Float.isFinite(msg.pitch)) return;
            Entity e = sp.m_9236_().m_6815_(msg.camId);
            // A player with no active camera gets -1 from CameraViewState, which is compared
            // against the camera's entity id.
            int activeCamId = CameraViewState.getActiveCameraId(sp);
            if (e instanceof CameraEntity cam && activeCamId == cam.m_19879_()) {
                cam.applyLook(msg.yaw, msg.pitch);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

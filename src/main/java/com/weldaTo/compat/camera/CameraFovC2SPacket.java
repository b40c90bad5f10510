/*
 * Carries a client's requested field of view for a camera entity, identified by its entity id.
 * encode and decode must keep the same int-then-float order. Inside enqueueWork, handle drops the
 * request when there is no sender, the value is NaN or infinite, or the id is not the sender's
 * active camera from CameraViewState. Otherwise it passes the value to setCamFov, which clamps it
 * to 30..90.
 */
package com.weldaTo.compat.camera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class CameraFovC2SPacket {
    private final int camId;
    private final float fov;

    public CameraFovC2SPacket(int camId, float fov) {
        this.camId = camId;
        this.fov = fov;
    }

    public static void encode(CameraFovC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.camId);
        buf.writeFloat(msg.fov);
    }

    public static CameraFovC2SPacket decode(FriendlyByteBuf buf) {
        return new CameraFovC2SPacket(buf.readInt(), buf.readFloat());
    }

    public static void handle(CameraFovC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            if (!Float.isFinite(msg.fov)) return;
            Entity e = sp.m_9236_().m_6815_(msg.camId);
            int activeCamId = CameraViewState.getActiveCameraId(sp);
            if (e instanceof CameraEntity cam && activeCamId == cam.m_19879_()) {
                cam.setCamFov(msg.fov);
            }
        });
        // Marked handled at once; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}

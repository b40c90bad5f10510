/*
 * Moves a camera entity by an offset sent from the client. The int id and three float deltas are
 * written and read in the same order. Inside enqueueWork, handle applies the offset only when the
 * sender exists, the id names a CameraEntity equal to the sender's active camera id, and all three
 * deltas are finite.
 */
package com.weldaTo.compat.camera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class CameraMoveC2SPacket {
    private final int camId;
    private final float dx, dy, dz;

    public CameraMoveC2SPacket(int camId, float dx, float dy, float dz) {
        this.camId = camId;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public static void encode(CameraMoveC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.camId);
        buf.writeFloat(msg.dx);
        buf.writeFloat(msg.dy);
        buf.writeFloat(msg.dz);
    }

    public static CameraMoveC2SPacket decode(FriendlyByteBuf buf) {
        return new CameraMoveC2SPacket(buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(CameraMoveC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            Entity e = sp.m_9236_().m_6815_(msg.camId);
            if (e instanceof CameraEntity cam) {
                int activeCamId = CameraViewState.getActiveCameraId(sp);
                // The camera type is confirmed before the active id is read, so packets for other
                // entities return without touching CameraViewState.
                if (activeCamId != cam.m_19879_()) return;
                if (!Float.isFinite(msg.dx) || !Float.isFinite(msg.dy) || !Float.isFinite(msg.dz)) return;
                Vec3 delta = new Vec3(msg.dx, msg.dy, msg.dz);
                // Relative move: a camera at (10, 64, 10) with delta (0.5, 0, -1) ends at (10.5,
                // 64, 9); if the camera has an anchor, its next m_8119_ call sets the position
                // back to the anchor.
                cam.m_6034_(cam.m_20185_() + delta.f_82479_, cam.m_20186_() + delta.f_82480_, cam.m_20189_() + delta.f_82481_);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

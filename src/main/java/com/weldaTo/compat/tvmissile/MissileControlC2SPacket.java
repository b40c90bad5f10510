/*
 * Carries one client-to-server steering message for a missile: an entity id, yaw, pitch, a
 * detonate flag and an FOV, which encode writes and decode reads in the same fixed order. handle
 * queues its work on the receiving side, finds the sender's TvMissileEntity by id, and applies
 * look, FOV and detonation only when the sender's m_8954_ entity is that missile.
 */
package com.weldaTo.compat.tvmissile;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class MissileControlC2SPacket {
    private final int missileId;
    private final float yaw;
    private final float pitch;
    private final boolean detonate;
    private final float fov;

    public MissileControlC2SPacket(int missileId, float yaw, float pitch, boolean detonate, float fov) {
        this.missileId = missileId;
        this.yaw = yaw;
        this.pitch = pitch;
        this.detonate = detonate;
        this.fov = fov;
    }

    /**
     * The write order (int, float, float, boolean, float) must match the read order in decode, or
     * every later field is read from the wrong bytes.
     */
    public static void encode(MissileControlC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.missileId);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
        buf.writeBoolean(msg.detonate);
        buf.writeFloat(msg.fov);
    }

    public static MissileControlC2SPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads run in the same order encode
        // wrote the fields.
        return new MissileControlC2SPacket(buf.readInt(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readFloat());
    }

    public static void handle(MissileControlC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            // An unknown id, or an entity of another type, ends the task without any reply to the
            // client.
            Entity e = sp.m_9236_().m_6815_(msg.missileId);
            if (!(e instanceof TvMissileEntity missile)) return;

            // Only allow control while player's camera is currently attached to the missile
            if (sp.m_8954_() != missile) return;

            // Apply look for steering
            missile.applyLook(msg.yaw, msg.pitch);

            // Zoom maps to FOV
            missile.setMissileFov(msg.fov);

            if (msg.detonate) {
                missile.detonate();
            }
        });
        // The packet is marked handled at once, before the queued task has run.
        ctx.get().setPacketHandled(true);
    }
}

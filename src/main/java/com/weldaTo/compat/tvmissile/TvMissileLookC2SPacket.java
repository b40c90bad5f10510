/*
 * Carries the client's desired yaw and pitch to the server. On the server thread, it looks up the
 * sender's entry in TvMissileViewState, resolves that entry's dimension and entity id, and passes
 * the angles to setDesiredView when the entity is a TvGuidedOrdnanceEntity.
 */
package com.weldaTo.compat.tvmissile;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class TvMissileLookC2SPacket {
    private final float yaw;
    private final float pitch;

    public TvMissileLookC2SPacket(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /**
     * Writes yaw then pitch as two floats; decode reads them in the same order.
     */
    public static void encode(TvMissileLookC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
    }

    public static TvMissileLookC2SPacket decode(FriendlyByteBuf buf) {
        return new TvMissileLookC2SPacket(buf.readFloat(), buf.readFloat());
    }

    public static void handle(TvMissileLookC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            TvMissileViewState.Entry entry = TvMissileViewState.get(player);
            // A sender with no view entry is not steering anything, so the packet is dropped.
            if (entry == null) return;
            ServerLevel level = player.f_8924_.m_129880_(entry.dimension());
            if (level == null) return;
            Entity entity = level.m_6815_(entry.missileEntityId());
            if (entity instanceof TvGuidedOrdnanceEntity ordnance) {
                ordnance.setDesiredView(msg.yaw, msg.pitch);
            }
        });
        // Marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}

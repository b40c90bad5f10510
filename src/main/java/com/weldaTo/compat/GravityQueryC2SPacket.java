/*
 * Client-to-server request for a shaft's current gravity that carries only the shaft position. On
 * the server thread the handler checks that a sender exists and is near the shaft, reads the value
 * through GravityShipApi and replies with a GravitySyncS2CPacket. A request from too far away gets
 * no reply.
 */
package com.weldaTo.compat;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class GravityQueryC2SPacket {
    public final BlockPos shaftPos;

    public GravityQueryC2SPacket(BlockPos shaftPos) {
        this.shaftPos = shaftPos;
    }

    public static void encode(GravityQueryC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.shaftPos);
    }

    public static GravityQueryC2SPacket decode(FriendlyByteBuf buf) {
        return new GravityQueryC2SPacket(buf.m_130135_());
    }

    public static void handle(GravityQueryC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work runs later on the server thread, where reading the level is done.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            // Unlike the set request, a query needs no configure tool, only nearness.
            if (!GravitySetC2SPacket.isNear(player, msg.shaftPos)) {
                return;
            }

            double g = GravityShipApi.getShipGravityIfPossible(player.m_9236_(), msg.shaftPos);

            ModNetworking.sendToPlayer(player, new GravitySyncS2CPacket(msg.shaftPos, g));
        });

        // The packet is marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}

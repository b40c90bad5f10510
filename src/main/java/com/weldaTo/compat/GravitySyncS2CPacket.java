/*
 * Server-to-client reply with a shaft's gravity, sent by both the query and the set handlers. On
 * receipt it runs on the client thread through DistExecutor and passes the position and value to
 * GravityConfigClient.onServerGravity.
 */
package com.weldaTo.compat;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class GravitySyncS2CPacket {
    public final BlockPos shaftPos;
    public final double gravity;

    public GravitySyncS2CPacket(BlockPos shaftPos, double gravity) {
        this.shaftPos = shaftPos;
        this.gravity = gravity;
    }

    public static void encode(GravitySyncS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.shaftPos);
        buf.writeDouble(msg.gravity);
    }

    public static GravitySyncS2CPacket decode(FriendlyByteBuf buf) {
        return new GravitySyncS2CPacket(buf.m_130135_(), buf.readDouble());
    }

    public static void handle(GravitySyncS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier runs only on the client, so the client classes inside it are touched
        // only there.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (Minecraft.m_91087_() == null) {
                return;
            }

            GravityConfigClient.onServerGravity(msg.shaftPos, msg.gravity);
        }));

        // The packet is marked handled at once; the queued work runs afterwards.
        ctx.get().setPacketHandled(true);
    }
}

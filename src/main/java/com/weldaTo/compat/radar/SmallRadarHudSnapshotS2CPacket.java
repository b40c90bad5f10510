/*
 * Carries a small-radar snapshot and its control position from server to client. handle passes
 * both to SmallRadarHudClient.update on the main thread, only when running on the client dist, and
 * update drops the reply if the HUD follows another control.
 */
package com.weldaTo.compat.radar;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record SmallRadarHudSnapshotS2CPacket(BlockPos controlPos, ModularRadarSnapshot snapshot) {
    public static void encode(SmallRadarHudSnapshotS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.controlPos == null ? BlockPos.f_121853_ : msg.controlPos);
        // Null fields are written as BlockPos.f_121853_ and an empty snapshot, so decode always
        // finds both, in this order.
        ModularRadarSnapshot.encode(msg.snapshot == null ? ModularRadarSnapshot.empty(null) : msg.snapshot, buf);
    }

    public static SmallRadarHudSnapshotS2CPacket decode(FriendlyByteBuf buf) {
        return new SmallRadarHudSnapshotS2CPacket(buf.m_130135_(), ModularRadarSnapshot.decode(buf));
    }

    public static void handle(SmallRadarHudSnapshotS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> SmallRadarHudClient.update(msg.controlPos, msg.snapshot)
        ));
        context.setPacketHandled(true);
    }
}

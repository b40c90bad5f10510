/*
 * Carries one control position's warning snapshot to the client. encode and decode must keep the
 * same field order: position, urgency, distance, label of at most 64 characters, then last-seen
 * tick.
 */
package com.weldaTo.compat.aws;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MissileWarningHudSnapshotS2CPacket(BlockPos controlPos, MissileWarningHudSnapshot snapshot) {
    public static void encode(MissileWarningHudSnapshotS2CPacket msg, FriendlyByteBuf buf) {
        // A null position, snapshot or label is replaced before writing, so decode always finds
        // every field.
        buf.m_130064_(msg.controlPos == null ? BlockPos.f_121853_ : msg.controlPos);
        MissileWarningHudSnapshot safeSnapshot = msg.snapshot == null ? MissileWarningHudSnapshot.none() : msg.snapshot;
        buf.writeInt(safeSnapshot.urgency());
        buf.writeDouble(safeSnapshot.distance());
        buf.m_130072_(safeSnapshot.label() == null ? "" : safeSnapshot.label(), 64);
        buf.writeLong(safeSnapshot.lastSeenTick());
    }

    public static MissileWarningHudSnapshotS2CPacket decode(FriendlyByteBuf buf) {
        BlockPos controlPos = buf.m_130135_();
        MissileWarningHudSnapshot snapshot = new MissileWarningHudSnapshot(buf.readInt(), buf.readDouble(), buf.m_130136_(64), buf.readLong());
        return new MissileWarningHudSnapshotS2CPacket(controlPos, snapshot);
    }

    public static void handle(MissileWarningHudSnapshotS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The update runs in the queued main-thread task and only on the client side, so the
        // client HUD class is never reached on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MissileWarningHudClient.update(msg.controlPos, msg.snapshot)));
        ctx.get().setPacketHandled(true);
    }
}

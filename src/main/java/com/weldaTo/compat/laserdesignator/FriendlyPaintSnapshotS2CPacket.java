/*
 * Sends the server's current set of up to 16 remote paints, plus an optional locked designator, to
 * the client. encode writes the count, then a UUID and three doubles for each paint, then a
 * presence flag and the UUID. decode must read the same fields in the same order. handle queues
 * the snapshot onto the main thread and applies it through FriendlyPaintClientState.updateRemote
 * only on the client dist.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record FriendlyPaintSnapshotS2CPacket(List<FriendlyPaintSnapshotS2CPacket.Paint> paints, UUID lockedDesignator) {
    public static final int MAX_PAINTS = 16;

    public record Paint(UUID designator, Vec3 point) {
    }

    public FriendlyPaintSnapshotS2CPacket {
        // A null list becomes empty, and a longer list keeps only its first MAX_PAINTS entries.
        // Encoded counts therefore never exceed 16.
        paints = paints == null ? List.of() : List.copyOf(paints.subList(0, Math.min(MAX_PAINTS, paints.size())));
    }

    public static void encode(FriendlyPaintSnapshotS2CPacket message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.paints.size());
        for (Paint paint : message.paints) {
            buffer.m_130077_(paint.designator);
            buffer.writeDouble(paint.point.f_82479_);
            buffer.writeDouble(paint.point.f_82480_);
            buffer.writeDouble(paint.point.f_82481_);
        }
        buffer.writeBoolean(message.lockedDesignator != null);
        if (message.lockedDesignator != null) {
            buffer.m_130077_(message.lockedDesignator);
        }
    }

    public static FriendlyPaintSnapshotS2CPacket decode(FriendlyByteBuf buffer) {
        // The count is clamped to 0..16, so a negative count reads no paints.
        int count = Math.min(MAX_PAINTS, Math.max(0, buffer.m_130242_()));
        List<Paint> paints = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            paints.add(new Paint(buffer.m_130259_(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble())));
        }
        UUID locked = buffer.readBoolean() ? buffer.m_130259_() : null;
        return new FriendlyPaintSnapshotS2CPacket(paints, locked);
    }

    public static void handle(FriendlyPaintSnapshotS2CPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The update runs on the main thread through enqueueWork, and DistExecutor keeps the
        // client-only call from running on a server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FriendlyPaintClientState.updateRemote(message.paints, message.lockedDesignator)));
        context.setPacketHandled(true);
    }
}

/*
 * Server-side answer to the map's periodic refresh requests. handle runs its checks on the server
 * thread through enqueueWork: a sender and server level must exist, and the position must be
 * non-null, not BlockPos.f_121853_, and pass the level's m_46749_ check. It then builds a fresh
 * snapshot, marking the seat's selected target slot, and sends it back only to the requesting
 * player.
 */
package com.weldaTo.compat.radar;

import com.weldaTo.compat.ModNetworking;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client asks the server for a fresh map snapshot of the given Modular Radar.
 */
public record RequestModularRadarSnapshotC2SPacket(BlockPos radarPos) {
    /**
     * Squared so it compares directly with m_20275_; 48 * 48 = 2304.
     */
    private static final double MAX_UPDATE_DISTANCE_SQR = 48.0 * 48.0;

    public static void encode(RequestModularRadarSnapshotC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.radarPos == null ? BlockPos.f_121853_ : msg.radarPos);
    }

    public static RequestModularRadarSnapshotC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestModularRadarSnapshotC2SPacket(buf.m_130135_());
    }

    public static void handle(RequestModularRadarSnapshotC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            Level level = player.m_9236_();
            if (!(level instanceof ServerLevel sl)) return;
            if (msg.radarPos == null || msg.radarPos.equals(BlockPos.f_121853_) || !sl.m_46749_(msg.radarPos)) return;

            // The radar linked to the player's seat is always updated; any other radar only while the player is near it.
            int selectedSlot = readSelectedTarget(player.m_20202_());
            // A radar cached as linked to the player's control skips the distance limit, so a map
            // stays live however far the radar is.
            BlockPos controlPos = RequestOpenModularRadarMapC2SPacket.resolveLinkedControlPos(player);
            boolean linkedSeatedRadar = controlPos != null
                    && ModularRadarSnapshotBuilder.isCachedModularRadarForControl(sl, controlPos, msg.radarPos);
            // Distance is measured to the block centre, hence the 0.5 offsets.
            if (!linkedSeatedRadar
                    && player.m_20275_(msg.radarPos.m_123341_() + 0.5, msg.radarPos.m_123342_() + 0.5, msg.radarPos.m_123343_() + 0.5) > MAX_UPDATE_DISTANCE_SQR) {
                return;
            }

            ModularRadarSnapshot snap = ModularRadarSnapshotBuilder.build(sl, msg.radarPos, selectedSlot);
            ModNetworking.sendToPlayer(player, new ModularRadarSnapshotS2CPacket(snap));
        });
        // Marked handled right away; the queued work runs later and may still return without a
        // reply.
        c.setPacketHandled(true);
    }

    /**
     * Reads the selected-target slot from the seat entity through reflection on its class and
     * public accessor field. Any failure, including a missing class, returns 0, and negative
     * values are raised to 0.
     */
    private static int readSelectedTarget(Entity vehicle) {
        if (vehicle == null) return 0;
        try {
            Class<?> seatCls = Class.forName("net.mcreator.valkyrienwarium.entity.SeatEntityEntity");
            Object acc = seatCls.getField("DATA_SelectedTarget").get(null);
            if (!(acc instanceof EntityDataAccessor<?> ac)) return 0;
            Object value = vehicle.m_20088_().m_135370_((EntityDataAccessor<Integer>) ac);
            return Math.max(0, (int)value);
        } catch (Throwable ignored) {
            return 0;
        }
    }
}

/*
 * Serves the small-radar HUD's periodic request. On the server thread it checks that the sender is
 * seated and that the requested control position is the one linked to their seat. It then builds a
 * small-radar snapshot and replies with a SmallRadarHudSnapshotS2CPacket. A failed check sends no
 * reply at all, which leaves the client's staleness timeout to blank the HUD.
 */
package com.weldaTo.compat.radar;

import com.weldaTo.compat.ModNetworking;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public record RequestSmallRadarHudSnapshotC2SPacket(BlockPos controlPos) {
    public static void encode(RequestSmallRadarHudSnapshotC2SPacket msg, FriendlyByteBuf buf) {
        // Null is written as BlockPos.f_121853_, which handle then rejects just like null.
        buf.m_130064_(msg.controlPos == null ? BlockPos.f_121853_ : msg.controlPos);
    }

    public static RequestSmallRadarHudSnapshotC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestSmallRadarHudSnapshotC2SPacket(buf.m_130135_());
    }

    public static void handle(RequestSmallRadarHudSnapshotC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            Level currentLevel = player.m_9236_();
            if (!(currentLevel instanceof ServerLevel level)) {
                return;
            }
            if (msg.controlPos == null || msg.controlPos.equals(BlockPos.f_121853_)) {
                return;
            }

            // HUD is live only while actually seated.
            if (!playerIsSeated(player)) {
                return;
            }

            // Only the control block linked to the player's seat may be queried.
            BlockPos linkedControlPos = RequestOpenModularRadarMapC2SPacket.resolveLinkedControlPos(player);
            // Comparing against the server-side seat link means a client only gets data for the
            // control its seat points to, not for any position it chooses to name.
            if (linkedControlPos == null || !linkedControlPos.equals(msg.controlPos)) {
                return;
            }

            // The slot comes from the seat's entity data on the server, so the client cannot
            // choose the highlighted target through this packet.
            int selectedSlot = readSelectedTarget(player.m_20202_());
            // Unlike the map request, the player is passed in too, and the requested position is
            // used directly because it matched the link.
            ModularRadarSnapshot snapshot = ModularRadarSnapshotBuilder.buildSmallRadarForControl(
                    level,
                    msg.controlPos,
                    selectedSlot,
                    player
            );
            ModNetworking.sendToPlayer(player, new SmallRadarHudSnapshotS2CPacket(msg.controlPos, snapshot));
        });
        context.setPacketHandled(true);
    }

    private static boolean playerIsSeated(ServerPlayer player) {
        net.minecraft.world.entity.Entity vehicle = player.m_20202_();
        if (vehicle == null) {
            return false;
        }

        String name = vehicle.getClass().getName();
        // Same class-name test as the map packet's seat check.
        return name.endsWith("SeatEntityEntity")
                || (name.contains("valkyrienwarium") && name.toLowerCase(java.util.Locale.ROOT).contains("seat"));
    }

    @SuppressWarnings("unchecked")
    private static int readSelectedTarget(net.minecraft.world.entity.Entity vehicle) {
        if (vehicle == null) {
            return 0;
        }

        try {
            Class<?> seatClass = Class.forName("net.mcreator.valkyrienwarium.entity.SeatEntityEntity");
            Object accessor = seatClass.getField("DATA_SelectedTarget").get(null);
            if (!(accessor instanceof EntityDataAccessor<?> dataAccessor)) {
                return 0;
            }
            EntityDataAccessor<Integer> intAccessor = (EntityDataAccessor<Integer>) dataAccessor;
            // Any reflection failure, or a negative stored value, yields slot 0.
            return Math.max(0, vehicle.m_20088_().m_135370_(intAccessor));
        } catch (Throwable ignored) {
            return 0;
        }
    }
}

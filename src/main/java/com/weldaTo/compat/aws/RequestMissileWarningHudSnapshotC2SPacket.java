/*
 * Lets a client ask for the warning snapshot of one control position. The server handler runs on
 * the main thread and requires a sender in a ServerLevel who rides a SeatEntityEntity, plus a
 * position other than the one encode writes for null. It then replies with a
 * MissileWarningHudSnapshotS2CPacket built by MissileWarningHudService.buildForControl.
 */
package com.weldaTo.compat.aws;

import com.weldaTo.compat.ModNetworking;

import java.util.function.Supplier;

import net.mcreator.valkyrienwarium.entity.SeatEntityEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record RequestMissileWarningHudSnapshotC2SPacket(BlockPos controlPos) {
    public static void encode(RequestMissileWarningHudSnapshotC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.controlPos == null ? BlockPos.f_121853_ : msg.controlPos);
    }

    public static RequestMissileWarningHudSnapshotC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestMissileWarningHudSnapshotC2SPacket(buf.m_130135_());
    }

    public static void handle(RequestMissileWarningHudSnapshotC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            ServerLevel level = player.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null;
            // BlockPos.f_121853_ is what encode writes for a null position, so it is treated as no
            // position.
            if (level == null || msg.controlPos == null || msg.controlPos.equals(BlockPos.f_121853_)) return;
            // A request that fails any check gets no reply at all.
            if (!playerIsSeated(player)) return;

            MissileWarningHudSnapshot snapshot = MissileWarningHudService.buildForControl(level, msg.controlPos);
            ModNetworking.sendToPlayer(player, new MissileWarningHudSnapshotS2CPacket(msg.controlPos, snapshot));
        });
        context.setPacketHandled(true);
    }

    /**
     * A player with no vehicle fails the instanceof test.
     */
    private static boolean playerIsSeated(ServerPlayer player) {
        Entity vehicle = player.m_20202_();
        return vehicle instanceof SeatEntityEntity;
    }
}

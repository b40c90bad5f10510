/*
 * Sent by the client to end its missile view on the server. Its single flag chooses between
 * TvMissileViewState.abort and a plain stop(player, true, false).
 */
package com.weldaTo.compat.tvmissile;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TvMissileStopC2SPacket {
    private final boolean abort;

    /**
     * The no-argument form is an ordinary stop, not an abort.
     */
    public TvMissileStopC2SPacket() {
        this(false);
    }

    public TvMissileStopC2SPacket(boolean abort) {
        this.abort = abort;
    }

    public static void encode(TvMissileStopC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.abort);
    }

    public static TvMissileStopC2SPacket decode(FriendlyByteBuf buf) {
        return new TvMissileStopC2SPacket(buf.readBoolean());
    }

    public static void handle(TvMissileStopC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending server player there is no view to end, so nothing happens.
            if (player == null) return;
            if (msg.abort) {
                TvMissileViewState.abort(player);
            } else {
                TvMissileViewState.stop(player, true, false);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Tells the client its missile view has ended. On the client thread it stops viewing, calls
 * m_109818_ on the Minecraft f_91060_ field when it is set, and plays the disconnect static only
 * when the flag says the link was lost.
 */
package com.weldaTo.compat.tvmissile;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class TvMissileStopS2CPacket {
    private final boolean disconnected;

    public TvMissileStopS2CPacket() {
        this(false);
    }

    /**
     * True selects the disconnect-static effect on the client; the no-argument form leaves it off.
     */
    public TvMissileStopS2CPacket(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public static void encode(TvMissileStopS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.disconnected);
    }

    public static TvMissileStopS2CPacket decode(FriendlyByteBuf buf) {
        return new TvMissileStopS2CPacket(buf.readBoolean());
    }

    public static void handle(TvMissileStopS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Viewing is stopped before the static starts, and the static is played only for
        // disconnects.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            TvMissileClientState.stopViewing();
            Minecraft minecraft = Minecraft.m_91087_();
            // Skipped when the field is null, so the stop still completes.
            if (minecraft.f_91060_ != null) {
                minecraft.f_91060_.m_109818_();
            }
            if (msg.disconnected) {
                TvMissileClientState.playDisconnectStatic();
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

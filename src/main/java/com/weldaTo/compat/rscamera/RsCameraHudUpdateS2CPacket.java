/*
 * Carries a camera's HUD colour, HUD and night-vision switches, laser designator presence and
 * laser frequency from server to client. encode writes the five fields in the order decode reads
 * them, so both must change together. handle applies them to RsCameraClientState on the client's
 * main thread, and only while the client is viewing a camera; otherwise the update is dropped, not
 * stored.
 */
package com.weldaTo.compat.rscamera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Updates the HUD config of a client that is currently viewing a camera.
 */
public class RsCameraHudUpdateS2CPacket {
    public final int hudColorArgb;
    public final boolean hudEnabled;
    public final boolean nightVision;
    public final boolean laserDesignator;
    public final int laserFrequency;

    public RsCameraHudUpdateS2CPacket(int hudColorArgb, boolean hudEnabled, boolean nightVision, boolean laserDesignator, int laserFrequency) {
        this.hudColorArgb = hudColorArgb;
        this.hudEnabled = hudEnabled;
        this.nightVision = nightVision;
        this.laserDesignator = laserDesignator;
        this.laserFrequency = laserFrequency;
    }

    public static void encode(RsCameraHudUpdateS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.hudColorArgb);
        buf.writeBoolean(msg.hudEnabled);
        buf.writeBoolean(msg.nightVision);
        buf.writeBoolean(msg.laserDesignator);
        // The frequency is written with m_130130_ and must be read with the matching m_130242_ in
        // decode.
        buf.m_130130_(msg.laserFrequency);
    }

    public static RsCameraHudUpdateS2CPacket decode(FriendlyByteBuf buf) {
        return new RsCameraHudUpdateS2CPacket(buf.readInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(RsCameraHudUpdateS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Checked when the queued work runs, so a packet arriving after the player stops
            // viewing is ignored.
            if (RsCameraClientState.isViewing()) {
                RsCameraClientState.setHudConfig(msg.hudColorArgb, msg.hudEnabled);
                RsCameraClientState.setNightVisionEnabled(msg.nightVision);
                RsCameraClientState.setUpgradeCapabilities(msg.laserDesignator);
                RsCameraClientState.setLaserFrequencyHz(msg.laserFrequency);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

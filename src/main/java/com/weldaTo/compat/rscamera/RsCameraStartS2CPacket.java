/*
 * Carries the server's order to begin remote camera viewing: the camera entity id, two block
 * positions in long form and the camera block's HUD settings. The server builds it from BlockPos
 * values, encode writes the fields in a fixed order, decode reads them back through the long-based
 * constructor, and handle passes them to RsCameraClientState on the client.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.weapon.WeaponClientState;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: start remote camera viewing.
 */
public class RsCameraStartS2CPacket {
    public final int cameraEntityId;
    /**
     * Held as the long form of a BlockPos so it travels as a single writeLong.
     */
    public final long anchorPos;
    public final long controlPos;

    // RS camera block data for HUD
    public final int hudColorArgb;
    public final boolean hudEnabled;
    public final boolean nightVision;
    public final boolean laserDesignator;
    public final int laserFrequency;

    public RsCameraStartS2CPacket(int cameraEntityId,
                                  BlockPos anchorPos,
                                  BlockPos controlPos,
                                  int hudColorArgb,
                                  boolean hudEnabled,
                                  boolean nightVision,
                                  boolean laserDesignator,
                                  int laserFrequency) {
        this.cameraEntityId = cameraEntityId;
        // A null position is sent as 0L, and the client rebuilds 0L through BlockPos.m_122022_
        // like any other value, so null is not kept across the trip.
        this.anchorPos = anchorPos == null ? 0L : anchorPos.m_121878_();
        this.controlPos = controlPos == null ? 0L : controlPos.m_121878_();

        this.hudColorArgb = hudColorArgb;
        this.hudEnabled = hudEnabled;
        this.nightVision = nightVision;
        this.laserDesignator = laserDesignator;
        this.laserFrequency = laserFrequency;
    }

    /**
     * Used by decode, which already has the positions in long form, so they are stored unchanged.
     */
    public RsCameraStartS2CPacket(int cameraEntityId,
                                  long anchorPos,
                                  long controlPos,
                                  int hudColorArgb,
                                  boolean hudEnabled,
                                  boolean nightVision,
                                  boolean laserDesignator,
                                  int laserFrequency) {
        this.cameraEntityId = cameraEntityId;
        this.anchorPos = anchorPos;
        this.controlPos = controlPos;

        this.hudColorArgb = hudColorArgb;
        this.hudEnabled = hudEnabled;
        this.nightVision = nightVision;
        this.laserDesignator = laserDesignator;
        this.laserFrequency = laserFrequency;
    }

    /**
     * This order is the wire format: int id, two longs, int colour, three booleans, then
     * laserFrequency through m_130130_.
     */
    public static void encode(RsCameraStartS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.cameraEntityId);
        buf.writeLong(msg.anchorPos);
        buf.writeLong(msg.controlPos);
        buf.writeInt(msg.hudColorArgb);
        buf.writeBoolean(msg.hudEnabled);
        buf.writeBoolean(msg.nightVision);
        buf.writeBoolean(msg.laserDesignator);
        buf.m_130130_(msg.laserFrequency);
    }

    /**
     * Argument position maps each read onto the long-based constructor, so reads must follow
     * encode's order exactly, ending with m_130242_ to match m_130130_.
     */
    public static RsCameraStartS2CPacket decode(FriendlyByteBuf buf) {
        return new RsCameraStartS2CPacket(
                buf.readInt(),
                buf.readLong(),
                buf.readLong(),
                buf.readInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_130242_()
        );
    }

    public static void handle(RsCameraStartS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the work off the network thread, and DistExecutor runs the body only
        // on the client side.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Weapon client state is cleared before the view starts, so earlier weapon state does
            // not carry into camera viewing.
            WeaponClientState.clear();
            RsCameraClientState.startViewing(
                    BlockPos.m_122022_(msg.anchorPos),
                    msg.cameraEntityId,
                    BlockPos.m_122022_(msg.controlPos),
                    msg.hudColorArgb,
                    msg.hudEnabled,
                    msg.nightVision,
                    msg.laserDesignator,
                    msg.laserFrequency
            );
        }));
        ctx.get().setPacketHandled(true);
    }
}

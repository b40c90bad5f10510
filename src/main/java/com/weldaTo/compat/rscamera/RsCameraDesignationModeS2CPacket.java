/*
 * Server-to-client message that tells the client whether camera-owned designation mode is on, plus
 * a cooldown in ticks. The handler runs on the client main thread and passes the flag to
 * RsCameraClientState.setCameraDesignationMode, which keeps it on only while viewing with the
 * laser designator capability. When the mode is turned off with a cooldown, the handler also
 * pushes a status to the laser designation HUD.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.LaserDesignationHudClient;
import com.weldaTo.compat.laserdesignator.LaserDesignationStatusS2CPacket;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class RsCameraDesignationModeS2CPacket {
    private final boolean enabled;
    private final int cooldownTicks;

    public RsCameraDesignationModeS2CPacket(boolean enabled, int cooldownTicks) {
        this.enabled = enabled;
        // Negative cooldowns clamp to zero, so -20 becomes 0. Decode also builds through this
        // constructor, so received values are clamped as well.
        this.cooldownTicks = Math.max(0, cooldownTicks);
    }

    /**
     * The write order (boolean, then int) must match the read order in decode.
     */
    public static void encode(RsCameraDesignationModeS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
        buf.writeInt(msg.cooldownTicks);
    }

    public static RsCameraDesignationModeS2CPacket decode(FriendlyByteBuf buf) {
        return new RsCameraDesignationModeS2CPacket(buf.readBoolean(), buf.readInt());
    }

    public static void handle(RsCameraDesignationModeS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            RsCameraClientState.setCameraDesignationMode(msg.enabled);
            // Only a disable with a positive cooldown touches the HUD. Enabling, or a cooldown of
            // 0, leaves the HUD status as it was.
            if (!msg.enabled && msg.cooldownTicks > 0) {
                LaserDesignationHudClient.updateStatus(new LaserDesignationStatusS2CPacket(5, 0, 100, msg.cooldownTicks, ""));
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}

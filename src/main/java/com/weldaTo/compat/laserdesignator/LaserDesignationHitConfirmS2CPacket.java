/*
 * An empty signal: nothing is written or read, so the packet's arrival alone triggers the HUD's
 * hit confirmation on the client's main thread.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Laser-guided ordnance hit the designation: the designator's HUD shows the hit confirmation.
 */
public record LaserDesignationHitConfirmS2CPacket() {

    public static void encode(LaserDesignationHitConfirmS2CPacket msg, FriendlyByteBuf buf) {
    }

    public static LaserDesignationHitConfirmS2CPacket decode(FriendlyByteBuf buf) {
        return new LaserDesignationHitConfirmS2CPacket();
    }

    public static void handle(LaserDesignationHitConfirmS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The inner supplier yields a method reference, so LaserDesignationHudClient is resolved
        // only when the client branch actually runs.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> LaserDesignationHudClient::triggerHitConfirm));
        ctx.get().setPacketHandled(true);
    }
}

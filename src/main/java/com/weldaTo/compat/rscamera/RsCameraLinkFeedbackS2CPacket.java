/*
 * Sends a short feedback message and its display time from server to client, where handle passes
 * both to RsCameraLinkFeedbackClient.show on the client's main thread. That call replaces any
 * message already showing.
 */
package com.weldaTo.compat.rscamera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client one-off feedback message to display a small HUD overlay.
 */
public class RsCameraLinkFeedbackS2CPacket {
    public final Component message;
    public final int ticks;

    public RsCameraLinkFeedbackS2CPacket(Component message, int ticks) {
        // Decode also goes through this constructor, so a null message becomes m_237119_() and
        // ticks below 1 become 1 on both sides.
        this.message = message == null ? Component.m_237119_() : message;
        this.ticks = Math.max(1, ticks);
    }

    public static void encode(RsCameraLinkFeedbackS2CPacket msg, FriendlyByteBuf buf) {
        // The message is written before ticks, matching decode's read order.
        buf.m_130083_(msg.message);
        buf.m_130130_(msg.ticks);
    }

    public static RsCameraLinkFeedbackS2CPacket decode(FriendlyByteBuf buf) {
        Component c = buf.m_130238_();
        int t = buf.m_130242_();
        return new RsCameraLinkFeedbackS2CPacket(c, t);
    }

    public static void handle(RsCameraLinkFeedbackS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RsCameraLinkFeedbackClient.show(msg.message, msg.ticks)));
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Tells the client to leave remote camera view, optionally flagging the link as lost. The one
 * boolean field is the whole payload; handle clears weapon and camera client state on the client
 * thread and, only when flagged, shows a warning.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.weapon.WeaponClientState;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: stop viewing remote camera.
 */
public class RsCameraStopS2CPacket {
    private final boolean disconnected;

    /**
     * Defaults to a plain stop with no DISCONNECTED! message.
     */
    public RsCameraStopS2CPacket() {
        this(false);
    }

    public RsCameraStopS2CPacket(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public static void encode(RsCameraStopS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.disconnected);
    }

    public static RsCameraStopS2CPacket decode(FriendlyByteBuf buf) {
        return new RsCameraStopS2CPacket(buf.readBoolean());
    }

    public static void handle(RsCameraStopS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> {
                    WeaponClientState.clear();
                    RsCameraClientState.stopViewing();
                    if (msg.disconnected) {
                        Minecraft mc = Minecraft.m_91087_();
                        if (mc != null && mc.f_91074_ != null) {
                            // Shown in red to the local player with m_5661_'s second argument
                            // true; skipped when no client player exists.
                            mc.f_91074_.m_5661_(Component.m_237113_("DISCONNECTED!").m_130940_(ChatFormatting.RED), true);
                        }
                    }
                }));
        ctx.get().setPacketHandled(true);
    }
}

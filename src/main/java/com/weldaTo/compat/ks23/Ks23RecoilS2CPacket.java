/*
 * Applies a recoil kick sent by the server to the local player's view. decode reads the two floats
 * in the order encode wrote them, pitch then yaw. handle then shifts the player's rotation by them
 * on the client's main thread.
 */
package com.weldaTo.compat.ks23;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the KS-23's kick. The view rises by pitch degrees and turns by yaw degrees.
 */
public class Ks23RecoilS2CPacket {
    private final float pitch;
    private final float yaw;

    public Ks23RecoilS2CPacket(float pitch, float yaw) {
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public static void encode(Ks23RecoilS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.pitch);
        buf.writeFloat(msg.yaw);
    }

    public static Ks23RecoilS2CPacket decode(FriendlyByteBuf buf) {
        return new Ks23RecoilS2CPacket(buf.readFloat(), buf.readFloat());
    }

    public static void handle(Ks23RecoilS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // With no local player there is no view to turn, so the kick is dropped rather than
            // kept for later.
            if (player == null) return;
            // Looking up is a smaller x rotation.
            player.m_146926_(player.m_146909_() - msg.pitch);
            // The first call gets the current value minus pitch and the second gets the current
            // value plus yaw. For example, pitch 3 and yaw -1 applied to values 10 and 90 give 7
            // and 89.
            player.m_146922_(player.m_146908_() + msg.yaw);
        }));
        ctx.get().setPacketHandled(true);
    }
}

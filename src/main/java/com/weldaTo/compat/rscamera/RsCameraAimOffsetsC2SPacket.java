/*
 * Receives aim offsets and camera angles for a player who is viewing through a camera and stores
 * them in RsCameraAimState. It then pushes the camera angles to the weapons around that camera
 * through RsCameraWeaponAimBridge. The stored pose is kept even when the weapon update cannot run.
 */
package com.weldaTo.compat.rscamera;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RsCameraAimOffsetsC2SPacket {
    private final float yawOffset;
    private final float pitchOffset;
    private final float cameraYaw;
    private final float cameraPitch;

    public RsCameraAimOffsetsC2SPacket(float yawOffset, float pitchOffset, float cameraYaw, float cameraPitch) {
        this.yawOffset = yawOffset;
        this.pitchOffset = pitchOffset;
        this.cameraYaw = cameraYaw;
        this.cameraPitch = cameraPitch;
    }

    /**
     * Writes the four floats in constructor order, and decode reads them back in the same order,
     * so the two methods must change together.
     */
    public static void encode(RsCameraAimOffsetsC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.yawOffset);
        buf.writeFloat(msg.pitchOffset);
        buf.writeFloat(msg.cameraYaw);
        buf.writeFloat(msg.cameraPitch);
    }

    public static RsCameraAimOffsetsC2SPacket decode(FriendlyByteBuf buf) {
        return new RsCameraAimOffsetsC2SPacket(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(RsCameraAimOffsetsC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            if (!RsCameraViewState.isViewing(sp)) return;

            // The pose is stored before the weapon update, so a failed lookup below still leaves
            // it on record; setCameraPose drops the whole update if any value is not finite.
            RsCameraAimState.setCameraPose(sp.m_20148_(), msg.yawOffset, msg.pitchOffset, msg.cameraYaw, msg.cameraPitch);

            // Apply the new pose to the camera's weapons right away.
            RsCameraViewState.Entry entry = RsCameraViewState.get(sp);
            if (entry == null) return;
            // Any exception from the level lookup or the weapon bridge is swallowed here, so it
            // cannot escape the queued task.
            try {
                if (sp.f_8924_ == null) return;
                ServerLevel sl = sp.f_8924_.m_129880_(entry.cameraDim());
                if (sl == null) return;
                RsCameraWeaponAimBridge.applyCameraPoseAim(sl, entry.cameraPos(), msg.cameraYaw, msg.cameraPitch);
            } catch (Throwable ignored) {}
        });
        ctx.get().setPacketHandled(true);
    }
}

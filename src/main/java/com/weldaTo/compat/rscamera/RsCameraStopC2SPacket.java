package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.LaserDesignationServerEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: request stop remote camera viewing.
 */
public class RsCameraStopC2SPacket {
    /**
     * No payload: encode writes nothing and decode reads nothing.
     */
    public RsCameraStopC2SPacket() {
    }

    public static void encode(RsCameraStopC2SPacket msg, FriendlyByteBuf buf) {
    }

    public static RsCameraStopC2SPacket decode(FriendlyByteBuf buf) {
        return new RsCameraStopC2SPacket();
    }

    public static void handle(RsCameraStopC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            // Without a sending player there is nothing to stop.
            if (sp == null) return;

            // Capture entry before stopping so we can neutralize aim and clear designation.
            RsCameraViewState.Entry entry = RsCameraViewState.get(sp);
            if (entry != null) {
                // Clear any tracked SOFLAM designation for this camera.
                LaserDesignationServerEvents.forceCameraDesignationLost(sp, true);

                // Snap weapon aim back to neutral (camera block position).
                try {
                    ServerLevel lvl = sp.f_8924_.m_129880_(entry.cameraDim());
                    if (lvl != null) {
                        RsCameraWeaponAimBridge.applyNeutral(lvl, entry.cameraPos());
                    }
                } catch (Throwable ignored) {}

                // Clear per-camera aim orientation (fresh RS camera yaw/pitch base next view).
                RsCameraAimState.clear(sp.m_20148_());

                // Snap remote camera entity rotation back to the camera block's facing yaw.
                try {
                    ServerLevel lvl = sp.f_8924_.m_129880_(entry.cameraDim());
                    if (lvl != null) {
                        Entity camEnt = lvl.m_6815_(entry.cameraEntityId());
                        if (camEnt instanceof RsRemoteCameraEntity rce) {
                            // Falls back to yaw 0 when the block is gone or has no FACING
                            // property.
                            float baseYaw = 0.0F;
                            try {
                                BlockState st = lvl.m_8055_(entry.cameraPos());
                                if (st != null && st.m_61138_(RsCameraBlock.FACING)) {
                                    baseYaw = st.m_61143_(RsCameraBlock.FACING).m_122435_();
                                }
                            } catch (Throwable ignored) {}
                            // Pitch is reset to level.
                            rce.applyViewAngles(baseYaw, 0.0F);
                        }
                    }
                } catch (Throwable ignored) {}
            }

            // The aim and rotation resets above run whenever an entry exists; the stop itself only
            // when still viewing.
            if (RsCameraViewState.isViewing(sp)) {
                RsCameraViewState.stopViewing(sp);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Lets a client switch night vision on or off for the camera it is viewing. The server checks the
 * packet's position against the player's RsCameraViewState entry and updates the camera block
 * entity. It then mirrors the setting into the linked control block entity's persistent data under
 * CamNightVision and pushes the resolved HUD configuration for that camera.
 */
package com.weldaTo.compat.rscamera;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class RsCameraNightVisionToggleC2SPacket {

    private final long cameraPos;
    private final boolean enabled;

    /**
     * The position travels as a packed long, and a null position is sent as 0L.
     */
    public RsCameraNightVisionToggleC2SPacket(BlockPos cameraPos, boolean enabled) {
        this.cameraPos = cameraPos == null ? 0L : cameraPos.m_121878_();
        this.enabled = enabled;
    }

    public RsCameraNightVisionToggleC2SPacket(long cameraPos, boolean enabled) {
        this.cameraPos = cameraPos;
        this.enabled = enabled;
    }

    public static void encode(RsCameraNightVisionToggleC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.cameraPos);
        buf.writeBoolean(msg.enabled);
    }

    public static RsCameraNightVisionToggleC2SPacket decode(FriendlyByteBuf buf) {
        return new RsCameraNightVisionToggleC2SPacket(buf.readLong(), buf.readBoolean());
    }

    public static void handle(RsCameraNightVisionToggleC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            // Block entities are looked up in the player's own level, not in a dimension taken
            // from the view entry.
            Level playerLevel = sp.m_9236_();
            if (!(playerLevel instanceof ServerLevel level)) return;

            RsCameraViewState.Entry e = RsCameraViewState.get(sp);
            if (e == null) return;

            BlockPos camPos = BlockPos.m_122022_(msg.cameraPos);
            // A player can only toggle the camera named in their view entry; any other position is
            // ignored.
            if (!e.cameraPos().equals(camPos)) return;

            BlockEntity be = level.m_7702_(camPos);
            if (be instanceof RsCameraBlockEntity rbe) {

                // Enabling without the upgrade is refused with a message sent with flag true, and
                // the handler ends before the control mirror and the HUD push. Turning night
                // vision off needs no upgrade.
                if (!rbe.hasNightVisionUpgrade() && msg.enabled) {
                    sp.m_5661_(Component.m_237113_("NV Photocell required."), true);
                    return;
                }

                rbe.setNightVisionEnabled(msg.enabled);
                rbe.m_6596_();
                level.m_7260_(camPos, level.m_8055_(camPos), level.m_8055_(camPos), 3);
            }

            // Runs even when no RsCameraBlockEntity is at the position, and any failure here is
            // swallowed so the HUD push below still happens.
            try {
                RsCameraLinkSavedData links = RsCameraLinkSavedData.get(level);
                BlockPos controlPos = links.getLinkedControlForCamera(camPos);

                if (controlPos != null) {
                    BlockEntity cbe = level.m_7702_(controlPos);
                    if (cbe != null) {
                        cbe.getPersistentData().m_128379_("CamNightVision", msg.enabled);
                        cbe.m_6596_();
                        level.m_7260_(controlPos, level.m_8055_(controlPos), level.m_8055_(controlPos), 3);
                    }
                }
            } catch (Throwable ignored) {
            }

            // Comes last, after both block entities hold the new value.
            RsCameraViewState.pushResolvedHudConfigUpdate(level, camPos);
        });

        ctx.get().setPacketHandled(true);
    }
}

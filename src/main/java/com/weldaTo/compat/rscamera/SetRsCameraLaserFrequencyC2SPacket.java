/*
 * Client-to-server message that sets a camera's laser frequency from its upgrade menu. The handler
 * applies it only when the sender's open menu is an RsCameraUpgradeMenu for that exact position
 * and the camera has the laser designator upgrade, then syncs the block and pushes the new HUD
 * settings to viewers.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.compat.laserdesignator.LaserFrequency;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record SetRsCameraLaserFrequencyC2SPacket(BlockPos cameraPos, int frequency) {

    public static void encode(SetRsCameraLaserFrequencyC2SPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.cameraPos);
        // Sanitized on the sending side before the value is written.
        buffer.m_130130_(LaserFrequency.sanitize(message.frequency));
    }

    public static SetRsCameraLaserFrequencyC2SPacket decode(FriendlyByteBuf buffer) {
        return new SetRsCameraLaserFrequencyC2SPacket(buffer.m_130135_(), buffer.m_130242_());
    }

    public static void handle(SetRsCameraLaserFrequencyC2SPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // The position must equal the open menu's block, so a message can only change the
            // camera whose menu is open.
            if (player == null || !(player.f_36096_ instanceof RsCameraUpgradeMenu menu) || !menu.getBlockPos().equals(message.cameraPos)) {
                return;
            }

            BlockEntity blockEntity = player.m_9236_().m_7702_(message.cameraPos);
            if (!(blockEntity instanceof RsCameraBlockEntity camera) || !camera.hasLaserDesignatorUpgrade()) {
                return;
            }

            camera.setLaserFrequency(message.frequency);
            camera.setChangedAndSync();

            if (player.m_9236_() instanceof ServerLevel level) {
                RsCameraViewState.pushResolvedHudConfigUpdate(level, message.cameraPos);
            }
        });
        context.setPacketHandled(true);
    }
}

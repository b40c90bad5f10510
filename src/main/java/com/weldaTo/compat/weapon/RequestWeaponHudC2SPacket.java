/*
 * Client request for the weapon HUD of one control block and channel. The server accepts it for
 * the control linked to the player's seat or to the camera they view, or for any control within 48
 * blocks. It then gathers radar, weapon, laser and turret data and replies with a
 * WeaponHudS2CPacket.
 */
package com.weldaTo.compat.weapon;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.laserdesignator.LaserDesignationWeaponSupport;
import com.weldaTo.compat.laserdesignator.LaserTargetHudSnapshot;
import com.weldaTo.compat.radar.RequestOpenModularRadarMapC2SPacket;
import com.weldaTo.compat.rscamera.RsCameraViewState;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class RequestWeaponHudC2SPacket {
    /**
     * Squared, so 48 blocks, as for the radar snapshot request.
     */
    private static final double MAX_REQUEST_DISTANCE_SQR = 48.0 * 48.0;

    /**
     * Block position packed into a long, so it is written and read as one value.
     */
    private final long controlPos;
    private final int channel;

    public RequestWeaponHudC2SPacket(BlockPos controlPos, int channel) {
        this.controlPos = controlPos.m_121878_();
        this.channel = channel;
    }

    /**
     * Field order, long then int, must match decode.
     */
    public static void encode(RequestWeaponHudC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.controlPos);
        buf.writeInt(msg.channel);
    }

    public static RequestWeaponHudC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestWeaponHudC2SPacket(BlockPos.m_122022_(buf.readLong()), buf.readInt());
    }

    public static void handle(RequestWeaponHudC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Runs on the server thread; a request with no sending player is dropped.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;
            ServerLevel level = sp.m_284548_();
            BlockPos control = BlockPos.m_122022_(msg.controlPos);
            // The control linked to the player's seat or to the camera the player views answers from
            // any distance; any other only while the player is near it.
            RsCameraViewState.Entry view = RsCameraViewState.get(sp);
            // Distance is measured squared from the block's centre, hence the 0.5 offsets.
            if (!control.equals(RequestOpenModularRadarMapC2SPacket.resolveLinkedControlPos(sp))
                    && (view == null || !control.equals(RsCameraViewState.resolveLinkedControlPos(level, view.cameraPos())))
                    && sp.m_20275_(control.m_123341_() + 0.5, control.m_123342_() + 0.5, control.m_123343_() + 0.5) > MAX_REQUEST_DISTANCE_SQR) return;

            // Every value in the reply is read fresh from the level for this control and channel.
            int radarTargets = WeaponHudService.readRadarTargetCount(level, control);
            List<String> lines = WeaponHudService.buildWeaponLines(level, control, msg.channel);
            boolean laserCapable = LaserDesignationWeaponSupport.hasLinkedHeavyStrikeOrdnance(level, control, msg.channel);
            // The selected laser slot is read from the entity the player rides.
            int selectedLaserSlot = LaserDesignationWeaponSupport.readSelectedTargetSlot(sp.m_20202_());
            List<LaserTargetHudSnapshot> laserTargets = LaserDesignationWeaponSupport.buildHudTargets(level, control, msg.channel, selectedLaserSlot);
            float turretAngle = WeaponHudService.readRelativeTurretAngle(level, control, msg.channel);

            // The reply goes only to the requesting player.
            ModNetworking.sendToPlayer(sp, new WeaponHudS2CPacket(control, msg.channel, radarTargets, lines, laserCapable, laserTargets, turretAngle));
        });
        // Marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}

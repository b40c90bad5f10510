/*
 * Carries one snapshot of the weapon HUD from server to client. It holds the control position as a
 * packed long, the channel, a radar target count, text lines, a laser-strike flag, laser target
 * snapshots and a turret angle. encode and decode must keep the same field order. handle replaces
 * the matching fields of WeaponClientState on the client thread and records the client level's
 * game time as the moment of the last update.
 */
package com.weldaTo.compat.weapon;

import com.weldaTo.compat.laserdesignator.LaserTargetHudSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class WeaponHudS2CPacket {
    private final long controlPos;
    private final int channel;
    private final List<String> lines;
    private final int radarTargets;
    private final boolean laserStrikeCapable;
    private final List<LaserTargetHudSnapshot> laserTargets;
    private final float turretAngleDegrees;

    /**
     * The shorter constructors fill in false and an empty list for the laser fields, and Float.NaN
     * for the turret angle.
     */
    public WeaponHudS2CPacket(BlockPos controlPos, int channel, int radarTargets, List<String> lines) {
        this(controlPos, channel, radarTargets, lines, false, List.of(), Float.NaN);
    }

    public WeaponHudS2CPacket(BlockPos controlPos, int channel, int radarTargets, List<String> lines, boolean laserStrikeCapable, List<LaserTargetHudSnapshot> laserTargets) {
        this(controlPos, channel, radarTargets, lines, laserStrikeCapable, laserTargets, Float.NaN);
    }

    public WeaponHudS2CPacket(BlockPos controlPos, int channel, int radarTargets, List<String> lines, boolean laserStrikeCapable, List<LaserTargetHudSnapshot> laserTargets, float turretAngleDegrees) {
        // A null control position is sent as packed value 0.
        this(controlPos == null ? 0L : controlPos.m_121878_(), channel, radarTargets, lines, laserStrikeCapable, laserTargets, turretAngleDegrees);
    }

    public WeaponHudS2CPacket(long controlPos, int channel, int radarTargets, List<String> lines) {
        this(controlPos, channel, radarTargets, lines, false, List.of(), Float.NaN);
    }

    public WeaponHudS2CPacket(long controlPos, int channel, int radarTargets, List<String> lines, boolean laserStrikeCapable, List<LaserTargetHudSnapshot> laserTargets) {
        this(controlPos, channel, radarTargets, lines, laserStrikeCapable, laserTargets, Float.NaN);
    }

    public WeaponHudS2CPacket(long controlPos, int channel, int radarTargets, List<String> lines, boolean laserStrikeCapable, List<LaserTargetHudSnapshot> laserTargets, float turretAngleDegrees) {
        this.controlPos = controlPos;
        this.channel = channel;
        // A negative radar count is stored as 0, and a null list becomes an empty list. Both lists
        // are copied, so the caller's later changes do not reach the packet.
        this.radarTargets = Math.max(0, radarTargets);
        this.lines = new ArrayList<>(lines == null ? List.of() : lines);
        this.laserStrikeCapable = laserStrikeCapable;
        this.laserTargets = new ArrayList<>(laserTargets == null ? List.of() : laserTargets);
        this.turretAngleDegrees = turretAngleDegrees;
    }

    public static void encode(WeaponHudS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.controlPos);
        buf.writeInt(msg.channel);
        buf.writeInt(msg.radarTargets);
        buf.writeInt(msg.lines.size());
        // Each line is written with a maximum length of 256, the same limit decode reads with.
        for (String s : msg.lines) buf.m_130072_(s, 256);

        buf.writeBoolean(msg.laserStrikeCapable);
        // At most 32 laser targets are sent and any beyond that are dropped. The count written
        // here is the one decode reads back.
        int laserCount = Math.min(msg.laserTargets.size(), 32);
        buf.m_130130_(laserCount);
        for (int i = 0; i < laserCount; i++) LaserTargetHudSnapshot.encode(msg.laserTargets.get(i), buf);
        buf.writeFloat(msg.turretAngleDegrees);
    }

    public static WeaponHudS2CPacket decode(FriendlyByteBuf buf) {
        long controlPos = buf.readLong();
        int ch = buf.readInt();
        int radarTargets = buf.readInt();
        int n = buf.readInt();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) lines.add(buf.m_130136_(256));

        boolean laserStrikeCapable = buf.readBoolean();
        // Also caps the count at 32, which bounds the list size taken from a value read off the
        // wire.
        int laserCount = Math.min(buf.m_130242_(), 32);
        List<LaserTargetHudSnapshot> laserTargets = new ArrayList<>(laserCount);
        for (int i = 0; i < laserCount; i++) laserTargets.add(LaserTargetHudSnapshot.decode(buf));
        // The angle is read last, after the laser targets, matching the order in encode.
        float turretAngleDegrees = buf.readFloat();

        return new WeaponHudS2CPacket(controlPos, ch, radarTargets, lines, laserStrikeCapable, laserTargets, turretAngleDegrees);
    }

    public static void handle(WeaponHudS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the body on the main thread, and DistExecutor runs it only on the
        // client side.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            WeaponClientState.controlPosLong = msg.controlPos;
            WeaponClientState.channel = msg.channel;
            WeaponClientState.radarTargets = Math.max(0, msg.radarTargets);
            // The lists are cleared and refilled instead of reassigned, so code that reads
            // WeaponClientState keeps using the same list objects.
            WeaponClientState.lines.clear();
            WeaponClientState.lines.addAll(msg.lines);
            WeaponClientState.laserStrikeCapable = msg.laserStrikeCapable;
            WeaponClientState.laserTargets.clear();
            WeaponClientState.laserTargets.addAll(msg.laserTargets);
            WeaponClientState.turretAngleDegrees = msg.turretAngleDegrees;

            Minecraft mc = Minecraft.m_91087_();
            // lastUpdateTick is left unchanged when no client level is loaded.
            if (mc.f_91073_ != null) WeaponClientState.lastUpdateTick = mc.f_91073_.m_46467_();
        }));
        ctx.get().setPacketHandled(true);
    }
}

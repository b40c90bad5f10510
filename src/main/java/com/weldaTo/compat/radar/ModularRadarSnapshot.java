/*
 * Carries one radar's map state from the server to the client screen, together with its wire
 * format. The compact constructor copies targets into an unmodifiable list, so every instance
 * holds its own read-only list whatever the caller passes. encode and decode must keep the same
 * field order, and both cap the target list at RadarTargetSnapshot.MAX_TARGETS.
 */
package com.weldaTo.compat.radar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Lightweight client snapshot used by the Modular Radar map UI.
 */
public record ModularRadarSnapshot(
        BlockPos radarPos,
        boolean validRadar,
        boolean functional,
        int size,
        double range,
        double radarWorldX,
        double radarWorldY,
        double radarWorldZ,
        double forwardX,
        double forwardZ,
        List<RadarTargetSnapshot> targets
) {
    public ModularRadarSnapshot {
        // A null list becomes an empty list; otherwise later changes to the caller's list do not
        // reach the snapshot.
        targets = targets == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(targets));
    }

    public static ModularRadarSnapshot empty(BlockPos radarPos) {
        // Forward (0, -1) matches the fallback the map screen uses for a zero forward vector.
        return new ModularRadarSnapshot(radarPos == null ? BlockPos.f_121853_ : radarPos,
                false, false, 0, 0.0, 0.0, 0.0, 0.0, 0.0, -1.0, List.of());
    }

    public static void encode(ModularRadarSnapshot snapshot, FriendlyByteBuf buf) {
        buf.m_130064_(snapshot.radarPos);
        buf.writeBoolean(snapshot.validRadar);
        buf.writeBoolean(snapshot.functional);
        buf.writeInt(snapshot.size);
        buf.writeDouble(snapshot.range);
        buf.writeDouble(snapshot.radarWorldX);
        buf.writeDouble(snapshot.radarWorldY);
        buf.writeDouble(snapshot.radarWorldZ);
        buf.writeDouble(snapshot.forwardX);
        buf.writeDouble(snapshot.forwardZ);
        // Only the first 64 targets are sent, and the count written is that capped value, so
        // decode reads exactly as many entries as were written.
        int count = Math.min(snapshot.targets.size(), RadarTargetSnapshot.MAX_TARGETS);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            RadarTargetSnapshot.encode(snapshot.targets.get(i), buf);
        }
    }

    public static ModularRadarSnapshot decode(FriendlyByteBuf buf) {
        BlockPos radarPos = buf.m_130135_();
        boolean validRadar = buf.readBoolean();
        boolean functional = buf.readBoolean();
        int size = buf.readInt();
        double range = buf.readDouble();
        double radarWorldX = buf.readDouble();
        double radarWorldY = buf.readDouble();
        double radarWorldZ = buf.readDouble();
        double forwardX = buf.readDouble();
        double forwardZ = buf.readDouble();
        // The cap repeats on read, so a larger incoming count still yields at most 64 target
        // entries.
        int count = Math.min(buf.m_130242_(), RadarTargetSnapshot.MAX_TARGETS);
        List<RadarTargetSnapshot> targets = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            targets.add(RadarTargetSnapshot.decode(buf));
        }
        return new ModularRadarSnapshot(radarPos, validRadar, functional, size, range,
                radarWorldX, radarWorldY, radarWorldZ, forwardX, forwardZ, targets);
    }
}

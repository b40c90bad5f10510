/*
 * Describes one radar contact and its fixed binary layout for the snapshot packet. Each entry
 * takes 93 bytes: an int slot, eleven doubles and a one-byte selected flag.
 */
package com.weldaTo.compat.radar;

import net.minecraft.network.FriendlyByteBuf;

public record RadarTargetSnapshot(
        int slot,
        double worldX,
        double worldY,
        double worldZ,
        double relX,
        double relY,
        double relZ,
        double distance,
        double relativeSpeed,
        double closingSpeed,
        double confirmation,
        boolean selected
) {
    /**
     * Upper bound on contacts per snapshot, applied by both ModularRadarSnapshot.encode and
     * decode.
     */
    public static final int MAX_TARGETS = 64;

    public static void encode(RadarTargetSnapshot target, FriendlyByteBuf buf) {
        buf.writeInt(target.slot);
        buf.writeDouble(target.worldX);
        buf.writeDouble(target.worldY);
        buf.writeDouble(target.worldZ);
        buf.writeDouble(target.relX);
        buf.writeDouble(target.relY);
        buf.writeDouble(target.relZ);
        buf.writeDouble(target.distance);
        buf.writeDouble(target.relativeSpeed);
        buf.writeDouble(target.closingSpeed);
        buf.writeDouble(target.confirmation);
        buf.writeBoolean(target.selected);
    }

    public static RadarTargetSnapshot decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads follow the exact order encode
        // writes the fields in; reordering either side corrupts every later field.
        return new RadarTargetSnapshot(
                buf.readInt(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readBoolean()
        );
    }
}

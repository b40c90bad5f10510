/*
 * Immutable per-target record for the laser HUD, carrying a slot, shipId, world position, relative
 * offset, distance and selected flag. encode and decode write and read the fields in one fixed
 * order, and that order must stay identical in both methods.
 */
package com.weldaTo.compat.laserdesignator;

import net.minecraft.network.FriendlyByteBuf;

public record LaserTargetHudSnapshot(
    int slot,
    long shipId,
    double worldX,
    double worldY,
    double worldZ,
    double relX,
    double relY,
    double relZ,
    double distance,
    boolean selected
) {
    /**
     * MAX_TARGETS is only declared here. encode and decode each handle a single target.
     */
    public static final int MAX_TARGETS = 32;

    /**
     * Each target takes 4 + 8 + 7×8 + 1 = 69 bytes, written in the same order decode reads them.
     */
    public static void encode(LaserTargetHudSnapshot target, FriendlyByteBuf buf) {
        buf.writeInt(target.slot);
        buf.writeLong(target.shipId);
        buf.writeDouble(target.worldX);
        buf.writeDouble(target.worldY);
        buf.writeDouble(target.worldZ);
        buf.writeDouble(target.relX);
        buf.writeDouble(target.relY);
        buf.writeDouble(target.relZ);
        buf.writeDouble(target.distance);
        buf.writeBoolean(target.selected);
    }

    public static LaserTargetHudSnapshot decode(FriendlyByteBuf buf) {
        return new LaserTargetHudSnapshot(
            buf.readInt(),
            buf.readLong(),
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

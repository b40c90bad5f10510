/*
 * HUD warning value sent from server to client; none() is the empty result, and active() needs
 * positive urgency.
 */
package com.weldaTo.compat.aws;

public record MissileWarningHudSnapshot(int urgency, double distance, String label, long lastSeenTick) {
    public static MissileWarningHudSnapshot none() {
        return new MissileWarningHudSnapshot(0, 0.0D, "", -9999L);
    }

    public boolean active() {
        return urgency > 0;
    }
}

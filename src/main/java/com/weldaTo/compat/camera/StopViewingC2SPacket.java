package com.weldaTo.compat.camera;

/**
 * Has no fields or state, so every instance is interchangeable.
 */
public final class StopViewingC2SPacket {
    // Marker packet: empty payload.
}

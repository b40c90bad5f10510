/*
 * Package-private bridge from the packet handlers to TurretGravityRuntime: the getter returns the
 * stored or live gravity for a shaft, and the setter stores a value and applies it.
 */
package com.weldaTo.compat;

import com.weldaTo.compat.turret.TurretGravityRuntime;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

final class GravityShipApi {
    private GravityShipApi() {}

    static double getShipGravityIfPossible(Level level, BlockPos shaftPos) {
        return TurretGravityRuntime.getStoredOrLiveGravity(level, shaftPos);
    }

    static void setShipGravityIfPossible(Level level, BlockPos shaftPos, double gravity) {
        TurretGravityRuntime.setStoredGravityAndApply(level, shaftPos, gravity);
    }
}

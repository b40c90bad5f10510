/*
 * Immutable value holding a spawn position and three launch-direction components.
 */
package com.weldaTo.compat;

import net.minecraft.world.phys.Vec3;

public record OrdinanceLaunchData(Vec3 spawn, double shootX, double shootY, double shootZ) {
}

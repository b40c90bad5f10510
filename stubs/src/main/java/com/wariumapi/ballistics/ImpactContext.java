// Stand-in for the Warium API: only what this mod calls, kept plain.
package com.wariumapi.ballistics;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A projectile hitting something: the projectile, its level and the hit point. */
public record ImpactContext(Entity projectile, Level level, Vec3 hitPos) { }

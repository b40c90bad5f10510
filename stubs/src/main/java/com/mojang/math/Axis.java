// Stand-in for Minecraft: only what this mod calls, kept plain.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: m_252977_ gives the rotation by some degrees about it. */
@FunctionalInterface
public interface Axis {
    Axis f_252529_ = deg -> new Quaternionf().rotationX((float) Math.toRadians(deg));   // +X
    Axis f_252436_ = deg -> new Quaternionf().rotationY((float) Math.toRadians(deg));   // +Y
    Axis f_252403_ = deg -> new Quaternionf().rotationZ((float) Math.toRadians(deg));   // +Z

    Quaternionf m_252977_(float degrees);
}

// Stand-in for Valkyrien Skies: only what this mod calls, kept plain.
package org.valkyrienskies.mod.common.util;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class VectorConversionsMCKt {
    private VectorConversionsMCKt() { }

    public static Vector3d toJOML(Vec3 v) { return new Vector3d(v.f_82479_, v.f_82480_, v.f_82481_); }
    public static Vec3 toMinecraft(Vector3dc v) { return new Vec3(v.x(), v.y(), v.z()); }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.model.geom;

/** Where a part sits (pixels) and how it is turned (radians) relative to its parent. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose f_171404_ = new PartPose(0, 0, 0, 0, 0, 0);   // zero

    public static PartPose m_171419_(float x, float y, float z) { return new PartPose(x, y, z, 0, 0, 0); }   // offset
}

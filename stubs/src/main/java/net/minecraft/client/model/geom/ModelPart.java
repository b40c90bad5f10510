// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.builders.CubeListBuilder;

/** A baked model part: boxes, a pose (pixels, radians) and named children. Rendering draws nothing. */
public final class ModelPart {
    public float x, y, z;
    public float f_104203_, f_104204_, f_104205_;   // x, y, z rotation
    public boolean visible = true;
    private final List<CubeListBuilder.Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<CubeListBuilder.Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {   // child
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    public void m_104227_(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }   // set position

    public void standInLoadPose(PartPose pose) {
        m_104227_(pose.x(), pose.y(), pose.z());
        f_104203_ = pose.xRot(); f_104204_ = pose.yRot(); f_104205_ = pose.zRot();
    }

    public void m_104315_(ModelPart other) {   // copy the pose of another part
        m_104227_(other.x, other.y, other.z);
        f_104203_ = other.f_104203_; f_104204_ = other.f_104204_; f_104205_ = other.f_104205_;
    }

    /** Move the pose stack to this part: position (1/16 block per pixel), then Z, Y, X rotation. */
    public void m_104299_(PoseStack pose) {
        pose.m_85837_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (f_104205_ != 0 || f_104204_ != 0 || f_104203_ != 0)
            pose.standInMatrix().rotateZYX(f_104205_, f_104204_, f_104203_);
    }

    /** Render this part and its children; nothing is drawn here. */
    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        if (!visible) return;
        pose.m_85836_();
        m_104299_(pose);
        for (ModelPart c : children.values()) c.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    public List<CubeListBuilder.Cube> standInCubes() { return cubes; }
    public Map<String, ModelPart> standInChildren() { return children; }
}

// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/** A named bone of a model: pivot (model pixels), rotation (radians), position, scale, children and a hidden flag. */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden;
    private final List<GeoBone> children = new ArrayList<>();

    /**
     * GeckoLib's own constructor takes mirror, inflate and render flags instead of pivot and
     * rotation, which it sets afterwards.
     */
    public GeoBone(GeoBone parent, String name, float pivotX, float pivotY, float pivotZ, float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX; this.pivotY = pivotY; this.pivotZ = pivotZ;
        this.rotX = rotX; this.rotY = rotY; this.rotZ = rotZ;
    }

    public String getName() { return name; }
    public GeoBone getParent() { return parent; }
    public List<GeoBone> getChildBones() { return children; }
    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public boolean isHidden() { return hidden; }
    /**
     * Only this bone's flag changes here, whereas GeckoLib's setHidden also hides the bone's
     * children.
     */
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public void standInSetPose(float rx, float ry, float rz, float px, float py, float pz, float sx, float sy, float sz) {
        rotX = rx; rotY = ry; rotZ = rz; posX = px; posY = py; posZ = pz; scaleX = sx; scaleY = sy; scaleZ = sz;
    }
    @Override public String toString() { return "GeoBone[" + name + "]"; }
}

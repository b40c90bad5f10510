// Stand-in for GeckoLib 4: only what this mod calls, kept plain.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import software.bernie.geckolib.cache.object.GeoBone;

/** Moves a pose to a bone: offset, then rotation and scale about its pivot (model pixels are 1/16 block). */
public final class RenderUtils {
    private RenderUtils() { }

    public static void translateMatrixToBone(PoseStack pose, GeoBone bone) { pose.m_252880_(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f); }
    public static void translateToPivotPoint(PoseStack pose, GeoBone bone) { pose.m_252880_(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f); }
    public static void translateAwayFromPivotPoint(PoseStack pose, GeoBone bone) { pose.m_252880_(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f); }
    public static void rotateMatrixAroundBone(PoseStack pose, GeoBone bone) { pose.m_252781_(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX())); }
    public static void scaleMatrixForBone(PoseStack pose, GeoBone bone) { pose.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ()); }
}

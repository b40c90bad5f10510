// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

/** Humanoid model of a player skin, with the outer sleeve layer on each arm. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;   // left sleeve
    public final ModelPart f_103375_;   // right sleeve
    public final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
    }

    public ModelPart m_5585_() { return f_102808_; }   // head

    /** Player mesh: the humanoid parts on a 64x64 skin plus the sleeves; slim arms are 3 px wide. */
    public static MeshDefinition standInMesh(boolean slim) {
        CubeDeformation none = CubeDeformation.f_171458_, outer = new CubeDeformation(0.25F);
        MeshDefinition mesh = HumanoidModel.m_170681_(none, 0.0F);
        PartDefinition root = mesh.m_171576_();
        float w = slim ? 3 : 4;
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171488_(-1, -2, -2, w, 12, 4, none), PartPose.m_171419_(5, 2, 0));
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_().m_171514_(48, 48).m_171488_(-1, -2, -2, w, 12, 4, outer), PartPose.m_171419_(5, 2, 0));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-w + 1, -2, -2, w, 12, 4, none), PartPose.m_171419_(-5, 2, 0));
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_().m_171514_(40, 32).m_171488_(-w + 1, -2, -2, w, 12, 4, outer), PartPose.m_171419_(-5, 2, 0));
        return mesh;
    }
}

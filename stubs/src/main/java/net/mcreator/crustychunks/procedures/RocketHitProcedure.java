// Stand-in for Crusty Chunks (Warium): what a rocket does where it hits, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public class RocketHitProcedure {
    private static final TagKey<Block> ERA = BlockTags.create(new ResourceLocation("crusty_chunks", "era"));

    /**
     * Reactive armour (a block in crusty_chunks:era) at the hit takes the blow and loses a layer; anything else gets the warhead:
     * "Warhead" "incendiary" sets everything around on fire, "kinetic" is a small blast, "cluster" scatters bomblets, else a 3.0 blast.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) return;
        Vec3 step = entity.m_20184_().m_82541_().m_82490_(0.2);
        BlockPos at = BlockPos.m_274561_(x + step.f_82479_, y + step.f_82480_, z + step.f_82481_);
        if (world.m_8055_(at).m_204336_(ERA)) {
            ERAProcedureProcedure.execute(world, at.m_123341_(), at.m_123342_(), at.m_123343_());
        } else {
            switch (entity.getPersistentData().m_128461_("Warhead")) {
                case "incendiary" -> { for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) BurnBlockProcedure.execute(world, x + dx, y, z + dz); }
                case "kinetic" -> Scripts.explode(world, x, y, z, 1.5F, true);
                case "cluster" -> ClusterRocketHitProcedure.execute(world, entity);
                default -> Scripts.explode(world, x, y, z, 3.0F, true);
            }
            Scripts.sound(world, x, y, z, "explosion", 6.0F, 1.0F);
        }
        entity.m_146870_();
    }
}

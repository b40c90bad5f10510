// Stand-in for Crusty Chunks (Warium): launching an assembled ordnance, kept plain.
package net.mcreator.crustychunks.procedures;

import net.mcreator.crustychunks.entity.ClusterBombProjectileEntity;
import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.entity.SmallBombProjectileEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.ForgeRegistries;

public class OrdinanceCorePowerProcedure {
    /**
     * The core points up on a floor, down from a ceiling, else its facing. With a warhead ahead of it and an ordinance
     * thruster behind, it launches a rocket that way; with ordinance fins behind, it drops a bomb (a cluster bomb for a
     * cluster warhead). The warhead kind goes to the ordnance's "Warhead"; the assembly blocks are used up.
     */
    public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
        if (!(world instanceof Level level) || level.f_46443_) return;
        BlockPos core = BlockPos.m_274561_(x, y, z);
        Direction dir = Direction.UP;
        if (blockstate.m_61138_(BlockStateProperties.f_61376_) && blockstate.m_61138_(BlockStateProperties.f_61374_)) {
            AttachFace face = blockstate.m_61143_(BlockStateProperties.f_61376_);
            dir = face == AttachFace.FLOOR ? Direction.UP : face == AttachFace.CEILING ? Direction.DOWN : blockstate.m_61143_(BlockStateProperties.f_61374_);
        }
        BlockPos headPos = core.m_121945_(dir), rearPos = core.m_121945_(dir.m_122424_());
        String head = path(level.m_8055_(headPos)), rear = path(level.m_8055_(rearPos));
        String warhead = switch (head) {
            case "ordinance_heavy_warhead" -> "heavy";
            case "ordinance_incendiary_warhead" -> "incendiary";
            case "ordinance_kinetic_head" -> "kinetic";
            case "ordinance_cluster_warhead" -> "cluster";
            default -> null;
        };
        if (warhead == null || !rear.equals("ordinance_thruster") && !rear.equals("ordinance_fins")) return;
        Projectile ordnance;
        if (rear.equals("ordinance_thruster")) {
            ordnance = new RocketEntity(CrustyChunksModEntities.ROCKET.get(), level);
            ordnance.m_6686_(dir.m_122429_(), dir.m_122430_(), dir.m_122431_(), 1.6F, 0.0F);
        } else {
            ordnance = warhead.equals("cluster") ? new ClusterBombProjectileEntity(CrustyChunksModEntities.CLUSTER_BOMB_PROJECTILE.get(), level)
                    : new SmallBombProjectileEntity(CrustyChunksModEntities.SMALL_BOMB_PROJECTILE.get(), level);
            ordnance.m_20334_(dir.m_122429_() * 0.3, Math.min(0, dir.m_122430_()) * 0.3, dir.m_122431_() * 0.3);
        }
        double sy = dir == Direction.UP ? y + 3 : dir == Direction.DOWN ? y - 3 : y + OffsetReturnProcedure.execute(world, x, y, z);
        ordnance.m_6034_(x + 0.5 + dir.m_122429_() * 2, sy, z + 0.5 + dir.m_122431_() * 2);
        ordnance.getPersistentData().m_128359_("Warhead", warhead);
        level.m_7731_(headPos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(rearPos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(core, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(ordnance);
        Scripts.sound(world, x, y, z, rear.equals("ordinance_thruster") ? "heavylaunch" : "dryfire", 4.0F, 1.0F);
    }

    private static String path(BlockState state) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return id != null && id.m_135827_().equals("crusty_chunks") ? id.m_135815_() : "";
    }
}

package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.OffsetEraBlock;
import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ColoredEraTest {
    /** Fires a Warium rocket at the block at pos from three blocks west and lets it fly. */
    static void rocketAt(BlockPos pos) {
        RocketEntity rocket = new RocketEntity(CrustyChunksModEntities.ROCKET.get(), pos.m_123341_() - 2.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, Play.level());
        rocket.m_20256_(new Vec3(1.0, 0, 0));
        Play.level().m_7967_(rocket);
        Play.tick(5);
        assertTrue(rocket.m_213877_());
    }

    @Test
    void rocketsWearColouredEraDownStageByStageKeepingColourAndFacing() {
        BlockPos pos = new BlockPos(17100, 64, 17000);
        Play.place(ModBlocks.COLORED_ITEMS.get("offset_era_red").get(), pos);
        Play.level().m_46597_(pos, Play.level().m_8055_(pos).m_61124_(OffsetEraBlock.FACING, Direction.WEST));
        for (int stage = 3; stage >= 1; stage--) {
            rocketAt(pos);
            BlockState s = Play.level().m_8055_(pos);
            assertEquals("wariumtactics:offset_era_red", ForgeRegistries.BLOCKS.getKey(s.m_60734_()).toString());
            assertEquals(stage, s.m_61143_(OffsetEraBlock.ERA_STAGE));
            assertEquals(Direction.WEST, s.m_61143_(OffsetEraBlock.FACING));
        }
        rocketAt(pos);
        assertTrue(Play.level().m_8055_(pos).m_60795_());
    }
}

/*
 * Checks that this mod's coloured offset ERA wears down under hits just as crusty_chunks' own ERA
 * does. rocketAt sends a RocketEntity east into a block and waits until the rocket is gone. redEra
 * and assertRedEra set and check red ERA facing west. Both tests hit one red block four times,
 * expecting stage 3, 2, 1 and then air. The first test hits it with rockets beside a crusty_chunks
 * ERA; the second uses explosions.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.OffsetEraBlock;
import net.mcreator.crustychunks.entity.RocketEntity;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.mcreator.crustychunks.init.CrustyChunksModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ColoredEraTest {
    /** Fires a Warium rocket at the block at pos from three blocks west and lets it fly. */
    static void rocketAt(BlockPos pos) {
        // The rocket starts 2.5 blocks west of the block's west face at its centre height and
        // depth and moves +1 x per tick, so five ticks are enough for it to hit.
        RocketEntity rocket = new RocketEntity(CrustyChunksModEntities.ROCKET.get(), pos.m_123341_() - 2.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, Play.level());
        rocket.m_20256_(new Vec3(1.0, 0, 0));
        Play.level().m_7967_(rocket);
        Play.tick(5);
        assertTrue(rocket.m_213877_());
    }

    private static String id(BlockPos pos) { return ForgeRegistries.BLOCKS.getKey(Play.level().m_8055_(pos).m_60734_()).toString(); }

    /** Sets red ERA facing west at pos. */
    private static BlockPos redEra(BlockPos pos) {
        Play.level().m_46597_(pos, Block.m_49814_(ModBlocks.COLORED_ITEMS.get("offset_era_red").get()).m_49966_().m_61124_(OffsetEraBlock.FACING, Direction.WEST));
        return pos;
    }

    /** The block at pos is red ERA of the stage facing west, or air at stage 0. */
    private static void assertRedEra(BlockPos pos, int stage) {
        BlockState s = Play.level().m_8055_(pos);
        // Stage 0 means the ERA is used up and gone, so only the id is checked.
        assertEquals(stage == 0 ? "minecraft:air" : "wariumtactics:offset_era_red", id(pos));
        if (stage == 0) return;
        assertEquals(stage, s.m_61143_(OffsetEraBlock.ERA_STAGE));
        assertEquals(Direction.WEST, s.m_61143_(OffsetEraBlock.FACING));
    }

    @Test
    void rocketsWearColouredEraDownStageByStageKeepingColourAndFacing() {
        // warium holds crusty_chunks stage-4 ERA four blocks south, so both blocks take one rocket
        // in each round and their stages can be compared.
        BlockPos pos = redEra(new BlockPos(17100, 64, 17000)), floor = C4Test.stone(pos.m_7495_()), warium = pos.m_7918_(0, 0, 4);
        Play.level().m_46597_(warium, CrustyChunksModBlocks.OFFSET_ERA_4.get().m_49966_());
        for (int stage = 3; stage >= 0; stage--) {
            rocketAt(pos);
            rocketAt(warium);
            assertRedEra(pos, stage);
            // The crusty_chunks ERA steps down through offset_era_3, 2 and 1 and is air at stage
            // 0.
            assertEquals(stage == 0 ? "minecraft:air" : "crusty_chunks:offset_era_" + stage, id(warium));
            // The ERA took the blow: no warhead went off to blow the floor away.
            assertEquals("minecraft:f_50069_", id(floor));
        }
        // Blocks that are not ERA go straight to air from a single rocket, unlike the staged wear
        // above.
        for (Block other : new Block[]{Blocks.f_50069_, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crusty_chunks", "steel_plating"))}) {
            Play.level().m_46597_(pos, other.m_49966_());
            rocketAt(pos);
            assertEquals("minecraft:air", id(pos));
        }
    }

    @Test
    void anExplosionNextToColouredEraWearsItDownTheSameWay() {
        BlockPos pos = redEra(new BlockPos(17200, 64, 17000));
        for (int stage = 3; stage >= 0; stage--) {
            // A power-4 TNT-type explosion centred one block east of the ERA removes exactly one
            // stage each time.
            Play.level().m_254849_(null, pos.m_123341_() + 1.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 4.0F, Level.ExplosionInteraction.TNT);
            assertRedEra(pos, stage);
        }
    }
}

/*
 * Sets off C4 near a steel plating block and checks that the blast raises its DAMAGE to 1 with a
 * stage-1 destroy-progress overlay at that position. It then uses the welder on the block and
 * checks that DAMAGE is back to 0 with no overlay left at that position. C4Test's helpers supply
 * the stone, the arming player, the arming step and the detonator.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.C4Content;
import java.util.Map;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class SteelDamageTest {
    /**
     * Matches an entry of the level's destroy-progress map only when its value equals exactly this
     * position paired with this stage.
     */
    private static boolean overlayAt(BlockPos pos, int stage) {
        return Play.level().standInDestroyProgress.values().stream().anyMatch(e -> e.equals(Map.entry(pos, stage)));
    }

    @Test
    void aC4BlastCracksNearbySteelAndTheWeldersRepairClearsTheCrackAtOnce() {
        BlockPos support = C4Test.stone(new BlockPos(6600, 64, 6000));
        // The steel is 4 blocks along x and 1 up from the support, close enough to be cracked by
        // the blast.
        BlockPos steel = new BlockPos(6604, 65, 6000);
        C4Test.stone(steel.m_122024_());
        // Steel plating is looked up from the crusty_chunks registry, so the test depends on that
        // mod being loaded.
        Play.level().m_46597_(steel, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("crusty_chunks", "steel_plating")).m_49966_());
        ServerPlayer p = C4Test.fresh(new ItemStack(C4Content.c4Item()), support.m_7918_(0, 1, 2));
        C4Test.armOn(p, support, 80);
        Play.holding(new ItemStack(C4Test.detonator()), new BlockPos(6600, 65, 6020));
        p.standInUseItem(InteractionHand.MAIN_HAND);
        Play.tick(1);
        assertEquals(1, Play.level().m_8055_(steel).m_61143_(CrustyChunksModBlocks.DAMAGE));
        assertTrue(overlayAt(steel, 1));

        Play.holding(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "welder"))), steel.m_7918_(0, 0, 2));
        // The welder's holder stands 2 blocks along z from the steel, and the hit targets the
        // steel's SOUTH face at its centre.
        p.standInUseItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(steel), Direction.SOUTH, steel, false));
        assertEquals(0, Play.level().m_8055_(steel).m_61143_(CrustyChunksModBlocks.DAMAGE));
        // The check covers every stage at the steel's position, not just stage 1, so a leftover
        // overlay of any stage fails it.
        assertFalse(Play.level().standInDestroyProgress.values().stream().anyMatch(e -> e.getKey().equals(steel)));
    }
}

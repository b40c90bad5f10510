/*
 * Drives the crusty_chunks paint tool from the client against blocks that can be recoloured.
 * paintTool builds a tool whose tag holds a Color name and a Fluid amount. paint puts it in a
 * player's hand two blocks south of the block and uses it on the block's SOUTH face through the
 * Minecraft client instance. id reads back the registry id of the block that now stands there.
 * Each test follows one block through several paints, checking that facing, ERA stage and
 * block-entity data survive each swap and that each successful paint costs one unit of Fluid.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.weldaTo.compat.ColoredEncasedRotorshaftBlockEntity;
import com.weldaTo.compat.OffsetEraBlock;
import net.mcreator.crustychunks.init.CrustyChunksModBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ColoredBlockPaintTest {
    /**
     * The colour is stored as given; RED below yields red_encased_rotorshaft, so the tool matches
     * colour names without regard to case.
     */
    static ItemStack paintTool(String color, double fluid) {
        ItemStack tool = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("crusty_chunks", "paint_tool")));
        tool.m_41784_().m_128359_("Color", color);
        tool.m_41784_().m_128347_("Fluid", fluid);
        return tool;
    }

    /** Right clicks the block at pos holding tool, from the client. */
    static InteractionResult paint(ItemStack tool, BlockPos pos) {
        Play.holding(tool, pos.m_7918_(0, 0, 2));
        Minecraft mc = Minecraft.m_91087_();
        // The use goes through the Minecraft client instance, so the InteractionResult checked is
        // the one its client side returns.
        return mc.f_91072_.standInUseItemOn(mc.f_91074_, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.SOUTH, pos, false));
    }

    /**
     * Registry id of the block now at pos in namespace:path form, e.g.
     * wariumtactics:red_encased_rotorshaft.
     */
    static String id(BlockPos pos) { return ForgeRegistries.BLOCKS.getKey(Play.level().m_8055_(pos).m_60734_()).toString(); }

    @Test
    void paintingARotorshaftKeepsItsFacingAndDataAndRemoveTurnsItBack() {
        BlockPos pos = new BlockPos(17000, 64, 17000);
        Play.place(ForgeRegistries.ITEMS.getValue(new ResourceLocation("valkyrien_warium", "encased_rotorshaft")), pos);
        Direction facing = Play.level().m_8055_(pos).m_61143_(BlockStateProperties.f_61372_);
        // Speed is set before painting so the test can see the data carried over to the new
        // coloured block entity.
        Play.level().m_7702_(pos).getPersistentData().m_128347_("Speed", 9.0);

        ItemStack tool = paintTool("RED", 5.0);
        assertEquals(InteractionResult.SUCCESS, paint(tool, pos));
        assertEquals("wariumtactics:red_encased_rotorshaft", id(pos));
        assertEquals(facing, Play.level().m_8055_(pos).m_61143_(BlockStateProperties.f_61372_));
        assertInstanceOf(ColoredEncasedRotorshaftBlockEntity.class, Play.level().m_7702_(pos));
        assertEquals(9.0, Play.level().m_7702_(pos).getPersistentData().m_128459_("Speed"));
        // Fluid went from 5.0 to 4.0: one unit for the paint.
        assertEquals(4.0, tool.m_41784_().m_128459_("Fluid"));
        Play.tick(1);
        assertEquals(9.0, Play.level().m_7702_(pos).getPersistentData().m_128459_("Angle")); // still turns as a rotorshaft

        tool.m_41784_().m_128359_("Color", "remove");
        paint(tool, pos);
        // remove turns the coloured shaft back into the valkyrien_warium block, still keeping
        // Speed, for a second unit of Fluid (4.0 to 3.0).
        assertEquals("valkyrien_warium:encased_rotorshaft", id(pos));
        assertEquals(9.0, Play.level().m_7702_(pos).getPersistentData().m_128459_("Speed"));
        assertEquals(3.0, tool.m_41784_().m_128459_("Fluid"));
    }

    @Test
    void eraPaintsToItsColourKeepingItsStageGreenGivesWariumsOwnAndRemoveGivesSteel() {
        BlockPos pos = new BlockPos(17010, 64, 17000);
        // Starts from crusty_chunks OFFSET_ERA_4 facing EAST; the blue result keeps EAST and stage
        // 4.
        Play.level().m_46597_(pos, CrustyChunksModBlocks.OFFSET_ERA_4.get().m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.EAST));
        ItemStack tool = paintTool("blue", 3.0);
        paint(tool, pos);
        BlockState blue = Play.level().m_8055_(pos);
        assertEquals("wariumtactics:offset_era_blue", id(pos));
        assertEquals(Direction.EAST, blue.m_61143_(OffsetEraBlock.FACING));
        assertEquals(4, blue.m_61143_(OffsetEraBlock.ERA_STAGE));

        // Drops the stage to 2 before removing, so the next check shows the stage is carried over
        // rather than reset.
        Play.level().m_46597_(pos, blue.m_61124_(OffsetEraBlock.ERA_STAGE, 2));
        tool.m_41784_().m_128359_("Color", "remove");
        paint(tool, pos);
        // For ERA, remove gives the steel variant, while green gives back the crusty_chunks block
        // of the same stage.
        assertEquals("wariumtactics:offset_era_steel", id(pos));
        assertEquals(2, Play.level().m_8055_(pos).m_61143_(OffsetEraBlock.ERA_STAGE));

        tool.m_41784_().m_128359_("Color", "green");
        paint(tool, pos);
        assertEquals("crusty_chunks:offset_era_4", id(pos));
        assertEquals(Direction.EAST, Play.level().m_8055_(pos).m_61143_(BlockStateProperties.f_61372_));
        // Three paints starting from 3.0 Fluid leave 0.0.
        assertEquals(0.0, tool.m_41784_().m_128459_("Fluid"));
    }

    @Test
    void withoutPaintOrOnAnotherBlockTheToolLeavesTheBlockAlone() {
        BlockPos pos = new BlockPos(17020, 64, 17000);
        Play.place(ForgeRegistries.ITEMS.getValue(new ResourceLocation("valkyrien_warium", "vertical_wing")), pos);
        // With 0.5 Fluid, less than the 1.0 each paint costs here, the use returns PASS and the
        // wing keeps its id.
        ItemStack empty = paintTool("red", 0.5);
        assertEquals(InteractionResult.PASS, paint(empty, pos));
        assertEquals("valkyrien_warium:vertical_wing", id(pos));

        ItemStack tool = paintTool("red", 2.0);
        paint(tool, pos);
        // A vertical_wing paints to red_vertical_stabilizer, so the coloured block's path differs
        // from the original's.
        assertEquals("wariumtactics:red_vertical_stabilizer", id(pos));
        paint(tool, pos.m_7495_()); // the stone floor is not paintable
        assertEquals(Blocks.f_50069_, Play.level().m_8055_(pos.m_7495_()).m_60734_());
        // Fluid 2.0 falls only to 1.0: the wing cost one unit and the unpaintable floor cost none.
        assertEquals(1.0, tool.m_41784_().m_128459_("Fluid"));
    }
}

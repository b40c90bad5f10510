/*
 * Checks the flashlight's light blocks. With the item in the off hand, the FLASHLIGHT_LIGHT blocks
 * in a fixed box must be exactly the three beam points. They must move with the player and leave
 * none at the old spots, and they must all be gone a few ticks after the off hand is emptied.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FlashlightTest {
    /**
     * Scans every position from 5290, 60, 5290 to 5320, 70, 5320 and collects those holding a
     * flashlight light block, so stray lights anywhere near the player show up.
     */
    private static List<BlockPos> lights() {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(5290, 60, 5290), new BlockPos(5320, 70, 5320)))
            if (Play.level().m_8055_(p).m_60713_(ModBlocks.FLASHLIGHT_LIGHT.get())) out.add(p.m_7949_());
        return out;
    }

    /**
     * The expected lights are the block cells 8, 4 and 1.75 units from eye along look, in that
     * order.
     */
    private static List<BlockPos> beam(ServerPlayer p) {
        Vec3 eye = p.m_146892_(), look = p.m_20154_();
        return List.of(BlockPos.m_274446_(eye.m_82549_(look.m_82490_(8))), BlockPos.m_274446_(eye.m_82549_(look.m_82490_(4))),
                BlockPos.m_274446_(eye.m_82549_(look.m_82490_(1.75))));
    }

    @Test
    void aFlashlightInTheOffHandLightsItsBeamFollowsThePlayerAndGoesOutWhenPutAway() {
        ServerPlayer p = Play.holding(ItemStack.f_41583_, new BlockPos(5300, 64, 5295));
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.FLASHLIGHT.get()));
        p.m_146922_(0.0F);
        p.m_146926_(0.0F);
        Play.tick(1);
        List<BlockPos> first = beam(p);
        // Sorting both lists makes the check ignore order, while still failing on any extra,
        // missing or duplicate light block.
        assertEquals(first.stream().sorted().toList(), lights().stream().sorted().toList());

        p.m_6034_(5303.5, 64, 5295.5);
        Play.tick(1);
        assertEquals(beam(p).stream().sorted().toList(), lights().stream().sorted().toList());
        // After the player moves 3 blocks along x, none of the first beam's cells may still hold a
        // light, so old lights must be removed as new ones are placed.
        assertTrue(first.stream().noneMatch(lights()::contains));

        p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // Three ticks are allowed for the lights to go out after the off hand is cleared.
        Play.tick(3);
        assertTrue(lights().isEmpty());
    }
}

/*
 * Places a valkyrien_warium drag_handle with Strength 2.0 in its persistent data. An empty-handed
 * player two blocks south uses it, first standing, then while sneaking. The test reads the PullX
 * and PullZ the handle writes: a plain use pulls towards the player, and a sneaking use pulls the
 * opposite way with the same size.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class DragHandleTest {
    @Test
    void sneakUsingTheDragHandlePullsTheOtherWay() {
        BlockPos handle = new BlockPos(14300, 100, 14000);
        Play.level().m_46597_(handle, ForgeRegistries.BLOCKS.getValue(TurretGravityTest.vw("drag_handle")).m_49966_());
        CompoundTag data = Play.level().m_7702_(handle).getPersistentData();
        data.m_128347_("Strength", 2.0);
        ServerPlayer p = Play.holding(ItemStack.f_41583_, handle.m_7918_(0, 0, 2));
        p.m_146922_(180.0F); // facing north, towards the handle
        p.m_146926_(0.0F);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(handle), Direction.SOUTH, handle, false);

        p.standInUseItemOn(InteractionHand.MAIN_HAND, hit);
        assertEquals(2.0, data.m_128459_("PullZ"), 1e-6); // towards the player (south)
        // Sneaking is set only for the second use and switched off straight after it.
        p.m_20260_(true);
        p.standInUseItemOn(InteractionHand.MAIN_HAND, hit);
        p.m_20260_(false);
        assertEquals(-2.0, data.m_128459_("PullZ"), 1e-6); // away from the player
        // The player is due south of the handle, so neither use gives any pull along x.
        assertEquals(0.0, data.m_128459_("PullX"), 1e-6);
    }
}

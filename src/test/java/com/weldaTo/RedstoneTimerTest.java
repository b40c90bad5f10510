/*
 * Tests RedstoneTimerBlock: placing one opens RedstoneTimerScreen, whose Done button stores the
 * typed delay on the block entity. A signal at the block's front then powers it and the block
 * behind it only after that delay. It also checks two timers placed side by side, and that
 * UpdateTimerDelayPacket is refused when the player stands too far away.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.ModNetworking;
import com.weldaTo.compat.RedstoneTimerBlock;
import com.weldaTo.compat.RedstoneTimerScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class RedstoneTimerTest {
    /**
     * Casts the block entity at pos, so a position without a timer fails with a
     * ClassCastException.
     */
    private static RedstoneTimerBlock.RedstoneTimerBlockEntity timer(BlockPos pos) {
        return (RedstoneTimerBlock.RedstoneTimerBlockEntity) Play.level().m_7702_(pos);
    }

    @Test
    void placingOpensTheScreenWhoseDelayTheTimerWaitsBeforeItsOutput() {
        BlockPos pos = new BlockPos(40, 64, 40);
        Play.place(RedstoneTimerBlock.REDSTONE_TIMER_ITEM.get(), pos);
        RedstoneTimerScreen screen = assertInstanceOf(RedstoneTimerScreen.class, Minecraft.m_91087_().f_91080_);

        // Key 259 is GLFW backspace; two of them clear the default delay 10, seen in the last
        // test, before 5 is typed.
        screen.m_7933_(259, 0, 0);
        screen.m_7933_(259, 0, 0);
        screen.m_5534_('5', 0);
        AbstractWidget done = screen.standInWidgets().stream().filter(w -> w instanceof Button).findFirst().orElseThrow();
        screen.m_6375_(done.getX() + 1, done.getY() + 1, 0);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals(5, timer(pos).getDelay());

        BlockState state = Play.level().m_8055_(pos);
        Direction facing = state.m_61143_(RedstoneTimerBlock.f_54117_);
        BlockPos receiver = pos.m_121945_(facing.m_122424_());
        Play.level().m_46597_(pos.m_121945_(facing), Play.SIGNAL.m_49966_());
        // With delay 5 the output is still off after 4 ticks and on, at strength 15 behind the
        // block, after 7, so the switch falls between ticks 5 and 7.
        Play.tick(4);
        assertFalse(Play.level().m_8055_(pos).m_61143_(RedstoneTimerBlock.POWERED));
        assertEquals(0, Play.level().m_277086_(receiver));
        Play.tick(3);
        assertTrue(Play.level().m_8055_(pos).m_61143_(RedstoneTimerBlock.POWERED));
        assertEquals(15, Play.level().m_277086_(receiver));
    }

    @Test
    void twoTimersSideBySideKeepWorkingWithoutUpdatingEachOtherEndlessly() {
        BlockPos first = new BlockPos(48, 64, 40), second = first.m_122029_();
        Play.place(RedstoneTimerBlock.REDSTONE_TIMER_ITEM.get(), first);
        Play.place(RedstoneTimerBlock.REDSTONE_TIMER_ITEM.get(), second);
        BlockState state = Play.level().m_8055_(first);
        Direction facing = state.m_61143_(RedstoneTimerBlock.f_54117_);
        Play.level().m_46597_(first.m_121945_(facing), Play.SIGNAL.m_49966_());
        // Twelve ticks exceed the default delay of 10, so the first timer must be powered by then
        // even with the second one beside it.
        Play.tick(12);
        assertTrue(Play.level().m_8055_(first).m_61143_(RedstoneTimerBlock.POWERED));
    }

    @Test
    void aDelayFromFartherThanEightBlocksIsRefused() {
        BlockPos pos = new BlockPos(44, 64, 40);
        Play.place(RedstoneTimerBlock.REDSTONE_TIMER_ITEM.get(), pos);
        Play.player().m_6034_(pos.m_123341_() + 20, pos.m_123342_(), pos.m_123343_());
        ModNetworking.INSTANCE.sendToServer(new ModNetworking.UpdateTimerDelayPacket(pos, 99));
        // At 20 blocks away the packet leaves the default 10; at 5 blocks it sets 99. Both are
        // asserted without a tick, so the packet takes effect within sendToServer here.
        assertEquals(10, timer(pos).getDelay());
        Play.player().m_6034_(pos.m_123341_() + 5, pos.m_123342_(), pos.m_123343_());
        ModNetworking.INSTANCE.sendToServer(new ModNetworking.UpdateTimerDelayPacket(pos, 99));
        assertEquals(99, timer(pos).getDelay());
    }
}

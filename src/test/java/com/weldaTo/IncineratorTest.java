/*
 * Checks the item incinerator placed through WariumPlay at its item and fluid capabilities. The
 * first test fills the item slot, offers two fluids to the tank and ticks once to see the slot
 * emptied and the tank drained. The second test keeps the north-face fluid capability, then breaks
 * the block and checks that the kept handle is no longer present. Each test uses its own x
 * coordinate so the two machines do not touch.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.crustychunks.init.CrustyChunksModFluids;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.mcreator.crustychunks.init.CrustyChunksModItems;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import org.junit.jupiter.api.Test;

class IncineratorTest {
    @Test
    void theIncineratorBurnsItsItemSlotAndTakesAndDrainsOnlyByeByeFluids() {
        BlockPos pos = new BlockPos(7900, 64, 0);
        WariumPlay.machine("item_incinerator", pos, Direction.UP);
        BlockEntity be = Play.level().m_7702_(pos);
        // Both handlers are taken with a null side, so they see the machine's whole item slot and
        // tank rather than one face.
        IItemHandlerModifiable items = (IItemHandlerModifiable) be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        IFluidHandler tank = be.getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null);
        items.setStackInSlot(0, new ItemStack(CrustyChunksModItems.HUGE_BULLET.get(), 5));
        // The modded oil is refused outright: the fill reports 0 mB accepted, so the tank is still
        // empty for the water fill that follows.
        assertEquals(0, tank.fill(new FluidStack(CrustyChunksModFluids.OIL.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, tank.fill(new FluidStack(Fluids.f_76193_, 1000), IFluidHandler.FluidAction.EXECUTE));
        Play.tick(1);
        assertTrue(items.getStackInSlot(0).m_41619_()); // the whole stack at once
        // One tick removed 100 of the 1000 mB of water that was accepted.
        assertEquals(900, tank.getFluidInTank(0).getAmount());
    }

    @Test
    void aNeighboursCachedFluidHandlerGoesWhenTheIncineratorIsBroken() {
        BlockPos pos = new BlockPos(7902, 64, 0);
        WariumPlay.machine("item_incinerator", pos, Direction.UP);
        // The handler is taken through the north face before the break, as a neighbouring block
        // would cache it.
        var cached = Play.level().m_7702_(pos).getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.NORTH);
        // The breaking player stands two blocks south with an empty hand, and the destroy call
        // must report success before the cached handle is checked.
        assertTrue(Play.holding(ItemStack.f_41583_, pos.m_7918_(0, 0, 2)).standInDestroyBlock(pos));
        assertFalse(cached.isPresent());
    }
}

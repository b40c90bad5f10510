/*
 * Checks linking Warium fuel tanks to a vehicle control node with the linker. The link saved data
 * must list each linked tank under the control position. Each tank's data must hold that position
 * as a long under ControlPos. A pilot seated at the control must see a HUD that sums amount and
 * capacity per fluid. The second test checks that linking a tank to another control moves it
 * rather than keeping it on both.
 */
package com.weldaTo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldaTo.compat.fuel.FuelTankLinkSavedData;
import java.util.List;
import java.util.Set;
import net.mcreator.crustychunks.block.entity.FuelTankBlockEntity;
import net.mcreator.crustychunks.init.CrustyChunksModFluids;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FuelTankLinkTest {
    @AfterEach
    void leaveTheSeat() { Radars.unseat(); }

    /** Warium's fuel tank there, holding amount of the fluid. */
    static void tank(BlockPos pos, Fluid fluid, int amount) {
        // Places the tank facing north, then fills it with EXECUTE so the fluid is really added,
        // not just simulated.
        WariumPlay.machine("fuel_tank", pos, Direction.NORTH);
        ((FuelTankBlockEntity) Play.level().m_7702_(pos)).standInTank().fill(new FluidStack(fluid, amount), IFluidHandler.FluidAction.EXECUTE);
    }

    @Test
    void theLinkerLinksWariumsFuelTanksAndTheHudSumsAmountAndCapacityPerFluid() {
        // The three tanks sit 2, 4 and 6 blocks east of the control.
        BlockPos control = new BlockPos(8300, 64, 8000), a = control.m_7918_(2, 0, 0), b = control.m_7918_(4, 0, 0), c = control.m_7918_(6, 0, 0);
        Radars.put(control, "vehicle_control_node");
        tank(a, CrustyChunksModFluids.OIL.get(), 5000);
        tank(b, CrustyChunksModFluids.OIL.get(), 3000);
        tank(c, Fluids.f_76193_, 1000);
        Pilot.useOn(Pilot.linker(control), a, b, c);
        assertEquals(Set.of(a, b, c), FuelTankLinkSavedData.get(Play.level()).getLinkedTanks(control));
        assertEquals(control.m_121878_(), WariumPlay.data(a).m_128454_("ControlPos"));

        Radars.seated(control.m_7918_(0, 0, 2), control);
        List<String> shown = Pilot.texts(Pilot.hud(25));
        // OIL is 5000 + 3000 = 8000 across two tanks of 16000 each, so 32000 in all; WATER is 1000
        // of one tank's 16000. The failure message prints the shown lines.
        assertTrue(shown.containsAll(List.of("FUEL", "OIL 8000 / 32000 mB", "WATER 1000 / 16000 mB")), shown.toString());
    }

    @Test
    void relinkingATankToAnotherControlTakesItOffTheFirst() {
        BlockPos first = new BlockPos(8350, 64, 8000), second = first.m_7918_(4, 0, 0), a = first.m_7918_(2, 0, 0);
        Radars.put(first, "vehicle_control_node");
        Radars.put(second, "vehicle_control_node");
        tank(a, CrustyChunksModFluids.OIL.get(), 5000);
        Pilot.useOn(Pilot.linker(first), a);
        Pilot.useOn(Pilot.linker(second), a);
        // The first control's set must be empty, not still hold a, so a tank belongs to one
        // control at a time.
        assertEquals(Set.of(), FuelTankLinkSavedData.get(Play.level()).getLinkedTanks(first));
        assertEquals(Set.of(a), FuelTankLinkSavedData.get(Play.level()).getLinkedTanks(second));
    }
}

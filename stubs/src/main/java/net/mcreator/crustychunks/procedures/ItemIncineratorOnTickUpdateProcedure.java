// Stand-in for Crusty Chunks (Warium): the item incinerator's tick, kept plain.
package net.mcreator.crustychunks.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.capability.IFluidHandler;

public class ItemIncineratorOnTickUpdateProcedure {
    /** Each tick it burns one item from its slot and up to 100 mB of whatever fluid its tank holds. */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        BlockEntity be = world.m_7702_(BlockPos.m_274561_(x, y, z));
        if (be == null) return;
        be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).ifPresent(items -> items.extractItem(0, 1, false));
        be.getCapability(ForgeCapabilities.FLUID_HANDLER, null).ifPresent(tank -> tank.drain(100, IFluidHandler.FluidAction.EXECUTE));
    }
}

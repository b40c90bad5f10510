// Stand-in for Crusty Chunks (Warium): the block entity of its fuel tank and fuel tank input: one fluid tank, kept plain.
package net.mcreator.crustychunks.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.templates.FluidTank;

public class FuelTankBlockEntity extends CrustyMachineBlockEntity {
    private final FluidTank fluidTank;

    public FuelTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int capacity) {
        super(type, pos, state);
        fluidTank = new FluidTank(capacity);
    }

    public FluidTank standInTank() { return fluidTank; }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability == ForgeCapabilities.FLUID_HANDLER) return LazyOptional.of(() -> fluidTank).cast();
        return super.getCapability(capability, side);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        fluidTank.readFromNBT(tag.m_128469_("fluidTank"));
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("fluidTank", fluidTank.writeToNBT(new CompoundTag()));
    }
}

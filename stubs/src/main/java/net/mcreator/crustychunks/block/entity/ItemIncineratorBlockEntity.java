// Stand-in for Crusty Chunks (Warium): the item incinerator's block entity: one item slot and one fluid tank, kept plain.
package net.mcreator.crustychunks.block.entity;

import net.mcreator.crustychunks.init.CrustyChunksModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.ItemStackHandler;

public class ItemIncineratorBlockEntity extends CrustyMachineBlockEntity {
    private final ItemStackHandler items = new ItemStackHandler(1);
    private final FluidTank fluidTank = new FluidTank(8000);

    public ItemIncineratorBlockEntity(BlockPos pos, BlockState state) { super(CrustyChunksModBlockEntities.ITEM_INCINERATOR.get(), pos, state); }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability == ForgeCapabilities.ITEM_HANDLER) return LazyOptional.of(() -> items).cast();
        if (capability == ForgeCapabilities.FLUID_HANDLER) return LazyOptional.of(() -> fluidTank).cast();
        return super.getCapability(capability, side);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("Items"));
        fluidTank.readFromNBT(tag.m_128469_("fluidTank"));
    }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128365_("fluidTank", fluidTank.writeToNBT(new CompoundTag()));
    }
}

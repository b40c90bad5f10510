// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.fluids.capability.templates;

import java.util.function.Predicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** One tank of one fluid up to a capacity, accepting what the validator allows. */
public class FluidTank implements IFluidHandler {
    protected final Predicate<FluidStack> validator;
    /**
     * Final in this stub, while Forge's FluidTank lets the capacity change through setCapacity;
     * the stub also lacks Forge's setFluid and setValidator.
     */
    protected final int capacity;
    protected FluidStack fluid = FluidStack.EMPTY;

    public FluidTank(int capacity) { this(capacity, stack -> true); }

    public FluidTank(int capacity, Predicate<FluidStack> validator) { this.capacity = capacity; this.validator = validator; }

    public FluidTank readFromNBT(CompoundTag nbt) { fluid = FluidStack.loadFluidStackFromNBT(nbt); return this; }
    public CompoundTag writeToNBT(CompoundTag nbt) { return fluid.writeToNBT(nbt); }

    public FluidStack getFluid() { return fluid; }
    public int getFluidAmount() { return fluid.getAmount(); }
    public boolean isEmpty() { return fluid.isEmpty(); }

    @Override public int getTanks() { return 1; }
    @Override public FluidStack getFluidInTank(int tank) { return fluid; }
    @Override public int getTankCapacity(int tank) { return capacity; }
    @Override public boolean isFluidValid(int tank, FluidStack stack) { return validator.test(stack); }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !validator.test(resource) || !fluid.isEmpty() && !fluid.isFluidEqual(resource)) return 0;
        int moved = Math.min(capacity - fluid.getAmount(), resource.getAmount());
        if (moved > 0 && action.execute()) {
            fluid = new FluidStack(resource, fluid.getAmount() + moved);
            onContentsChanged();
        }
        return Math.max(moved, 0);
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return resource.isEmpty() || !resource.isFluidEqual(fluid) ? FluidStack.EMPTY : drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        int moved = Math.min(fluid.getAmount(), maxDrain);
        if (moved <= 0) return FluidStack.EMPTY;
        FluidStack out = new FluidStack(fluid, moved);
        if (action.execute()) {
            fluid = moved == fluid.getAmount() ? FluidStack.EMPTY : new FluidStack(fluid, fluid.getAmount() - moved);
            onContentsChanged();
        }
        return out;
    }

    protected void onContentsChanged() {
    }
}

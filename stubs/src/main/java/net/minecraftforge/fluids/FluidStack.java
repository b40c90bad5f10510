// Stand-in for Forge: only what this mod calls, kept plain.
package net.minecraftforge.fluids;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/** An amount (mB) of one fluid; never changed in place. */
public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.f_76191_, 0);

    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }

    public FluidStack(FluidStack stack, int amount) { this(stack.fluid, amount); }

    public Fluid getFluid() { return isEmpty() ? Fluids.f_76191_ : fluid; }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    public boolean isEmpty() { return fluid == null || fluid == Fluids.f_76191_ || amount <= 0; }
    public FluidStack copy() { return new FluidStack(fluid, amount); }
    /**
     * Unlike Forge's FluidStack, this stub has no NBT tag and no setAmount, grow or shrink, so
     * only the fluid is compared here and writeToNBT saves just the name and the amount.
     */
    public boolean isFluidEqual(FluidStack other) { return getFluid() == other.getFluid(); }

    public Component getDisplayName() {
        ResourceLocation id = ForgeRegistries.FLUIDS.getKey(getFluid());
        return Component.m_237115_(id == null ? "fluid_type.unknown" : "fluid_type." + id.m_135827_() + "." + id.m_135815_());
    }

    public CompoundTag writeToNBT(CompoundTag nbt) {
        ResourceLocation id = ForgeRegistries.FLUIDS.getKey(getFluid());
        nbt.m_128359_("FluidName", id == null ? "minecraft:empty" : id.toString());
        nbt.m_128405_("Amount", getAmount());
        return nbt;
    }

    /** An unknown fluid name reads as EMPTY. */
    public static FluidStack loadFluidStackFromNBT(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.m_135820_(nbt.m_128461_("FluidName"));
        if (id == null || !ForgeRegistries.FLUIDS.containsKey(id)) return EMPTY;
        FluidStack stack = new FluidStack(ForgeRegistries.FLUIDS.getValue(id), nbt.m_128451_("Amount"));
        return stack.isEmpty() ? EMPTY : stack;
    }

    @Override public String toString() { return getAmount() + " mB " + ForgeRegistries.FLUIDS.getKey(getFluid()); }
}

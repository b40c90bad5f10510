/*
 * Holds a 3000 mB FluidTank for a drop fuel tank and, on server ticks, pushes its fluid into a
 * linked input block looked up by registry id. The tank is exposed as a fluid handler capability
 * from onLoad until invalidateCaps, which is how FluidUtil in the block class reaches it. A link
 * is three double offsets, ConnectionX/Y/Z, kept in the entity's persistent data. m_183515_,
 * m_142466_ and toItemStack all use those keys and the tank compound under fluidTank, so a tank
 * picked up as an item and placed again through its BlockEntityTag keeps its fuel and link.
 */
package com.weldaTo.compat.fuel;

import com.weldaTo.ModBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.registries.ForgeRegistries;

public class DropFuelTankBlockEntity extends BlockEntity {
    /**
     * Public so the block's fill readout and the item tooltip use the same capacity.
     */
    public static final int CAPACITY_MB = 3000;

    private static final int TRANSFER_PER_TICK = 20;
    private static final int TRANSFER_INTERVAL_TICKS = 5;

    private static final ResourceLocation INPUT_BLOCK_ID =
            new ResourceLocation("crusty_chunks", "fuel_tank_input");
    /**
     * Looked up lazily and shared by all tanks; it stays null until the registry lookup gives a
     * value.
     */
    private static Block INPUT_BLOCK;

    private static final String NBT_TANK = "fluidTank";
    private static final String NBT_CONN_X = "ConnectionX";
    private static final String NBT_CONN_Y = "ConnectionY";
    private static final String NBT_CONN_Z = "ConnectionZ";

    /**
     * The validator rejects only empty stacks, so any fluid type can go in, but only one at a
     * time, since a FluidTank holds a single FluidStack.
     */
    private final FluidTank tank = new FluidTank(CAPACITY_MB, stack -> !stack.isEmpty());
    /**
     * Empty until onLoad; getCapability hands out this field, so a query before onLoad or after
     * invalidateCaps finds no fluid handler.
     */
    private LazyOptional<IFluidHandler> tankCap = LazyOptional.empty();

    public DropFuelTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.DROP_FUEL_TANK_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        tankCap = LazyOptional.of(() -> tank);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating tells holders of the old LazyOptional that the tank is gone before the
        // field is reset.
        tankCap.invalidate();
        tankCap = LazyOptional.empty();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.FLUID_HANDLER) {
            return tankCap.cast();
        }
        return super.getCapability(cap, side);
    }

    public FluidTank getTank() {
        return tank;
    }

    public FluidStack getFluid() {
        return tank.getFluid();
    }

    public int getFluidAmount() {
        return tank.getFluidAmount();
    }

    /**
     * Fills with no side check, mapping the flag to EXECUTE or SIMULATE, and returns the mB
     * accepted: e.g. 1000 into a tank holding 1500 of the same fluid, 0 for a different fluid.
     */
    public int fillInternal(FluidStack stack, boolean execute) {
        return tank.fill(stack, execute ? IFluidHandler.FluidAction.EXECUTE : IFluidHandler.FluidAction.SIMULATE);
    }

    private static Block getInputBlock() {
        if (INPUT_BLOCK == null) {
            // If the lookup yields null, the next call tries again.
            INPUT_BLOCK = ForgeRegistries.BLOCKS.getValue(INPUT_BLOCK_ID);
        }
        return INPUT_BLOCK;
    }

    /** Bakes fill amount + link coords into an item stack. Does NOT touch world blocks. */
    public ItemStack toItemStack() {
        ItemStack stack = new ItemStack(ModBlocks.DROP_FUEL_TANK_ITEM.get());
        // The keys written into this compound match those read by m_142466_ and by the item
        // tooltip.
        CompoundTag beTag = stack.m_41698_("BlockEntityTag");
        beTag.m_128365_(NBT_TANK, tank.writeToNBT(new CompoundTag()));

        CompoundTag persistentData = getPersistentData();
        // Offsets are copied only when present, so an unlinked tank yields an item without them.
        if (persistentData.m_128441_(NBT_CONN_X)) beTag.m_128347_(NBT_CONN_X, persistentData.m_128459_(NBT_CONN_X));
        if (persistentData.m_128441_(NBT_CONN_Y)) beTag.m_128347_(NBT_CONN_Y, persistentData.m_128459_(NBT_CONN_Y));
        if (persistentData.m_128441_(NBT_CONN_Z)) beTag.m_128347_(NBT_CONN_Z, persistentData.m_128459_(NBT_CONN_Z));
        return stack;
    }

    public void serverTick(ServerLevel level) {
        if (level == null) return;
        // An empty tank skips the timing and link lookups entirely.
        if (tank.isEmpty()) return;

        long t = level.m_46467_();
        // Adds the low four bits of the position's m_121878_ value (0 to 15) so tanks fire on
        // different ticks. With t = 100 and bits 3, 103 % 5 = 3 and nothing moves, while t = 102
        // gives 105 and a transfer runs. Each tank thus acts every fifth tick.
        long mixed = t + (f_58858_.m_121878_() & 0xF);
        if ((mixed % TRANSFER_INTERVAL_TICKS) != 0L) return;

        CompoundTag persistentData = getPersistentData();
        // All three offsets must be present; a tank that was never linked never transfers.
        if (!persistentData.m_128441_(NBT_CONN_X) || !persistentData.m_128441_(NBT_CONN_Y)
                || !persistentData.m_128441_(NBT_CONN_Z)) {
            return;
        }

        // The connection values are an offset such that:
        // targetPos = fuelTankPos.offset(-x, -y, -z)
        int dx = (int) Math.round(persistentData.m_128459_(NBT_CONN_X));
        int dy = (int) Math.round(persistentData.m_128459_(NBT_CONN_Y));
        int dz = (int) Math.round(persistentData.m_128459_(NBT_CONN_Z));
        // Offsets are rounded to whole blocks and subtracted: ConnectionX 2.0, Y -1.0, Z 0.4 give
        // dx 2, dy -1, dz 0, so the input is two blocks toward negative x and one block up.
        BlockPos inputPos = f_58858_.m_7918_(-dx, -dy, -dz);

        BlockState blockState = level.m_8055_(inputPos);
        Block input = getInputBlock();
        // Transfer stops if the input block lookup gives null or the block at the target is
        // something else, so a moved or broken input is skipped without error.
        if (input == null) return;
        if (blockState.m_60734_() != input) return;

        BlockEntity inputBe = level.m_7702_(inputPos);
        if (inputBe == null) return;

        // Push fuel into the connected input block's fluid handler
        inputBe.getCapability(ForgeCapabilities.FLUID_HANDLER).ifPresent(handler -> {
            FluidStack our = tank.getFluid();
            if (our.isEmpty()) return;

            // Only the handler's first tank is compared; a handler with no tanks counts as empty.
            FluidStack target = handler.getTanks() > 0 ? handler.getFluidInTank(0) : FluidStack.EMPTY;
            if (!target.isEmpty() && !target.isFluidEqual(our)) return;

            // At most 100 mB per firing: with 250 mB stored the offer is 100, and if the handler
            // accepts 60 the tank drains 60 and keeps 190.
            int toMove = Math.min(100, our.getAmount());
            FluidStack offer = new FluidStack(our, toMove);
            // The simulation sizes the real fill to what the handler will take, and the executed
            // amount is what gets drained, so the two tanks stay in step even if that amount
            // differs.
            int accepted = handler.fill(offer, IFluidHandler.FluidAction.SIMULATE);
            if (accepted <= 0) return;

            accepted = handler.fill(new FluidStack(our, accepted), IFluidHandler.FluidAction.EXECUTE);
            if (accepted <= 0) return;

            tank.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
            // Both entities are marked with m_6596_ because both tanks changed.
            this.m_6596_();
            inputBe.m_6596_();
        });
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Writes the tank and any offsets beside the inherited data, using the same keys m_142466_
        // reads back.
        tag.m_128365_(NBT_TANK, tank.writeToNBT(new CompoundTag()));
        CompoundTag persistentData = getPersistentData();
        if (persistentData.m_128441_(NBT_CONN_X)) tag.m_128347_(NBT_CONN_X, persistentData.m_128459_(NBT_CONN_X));
        if (persistentData.m_128441_(NBT_CONN_Y)) tag.m_128347_(NBT_CONN_Y, persistentData.m_128459_(NBT_CONN_Y));
        if (persistentData.m_128441_(NBT_CONN_Z)) tag.m_128347_(NBT_CONN_Z, persistentData.m_128459_(NBT_CONN_Z));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Tank data is read only when stored as a compound; otherwise the tank keeps its current
        // contents.
        if (tag.m_128425_(NBT_TANK, Tag.TAG_COMPOUND)) {
            this.tank.readFromNBT(tag.m_128469_(NBT_TANK));
        }
        // Offsets from the tag are moved into persistent data, where serverTick and toItemStack
        // look for them; an absent key leaves any existing value in place.
        if (tag.m_128441_(NBT_CONN_X)) {
            getPersistentData().m_128347_(NBT_CONN_X, tag.m_128459_(NBT_CONN_X));
        }
        if (tag.m_128441_(NBT_CONN_Y)) {
            getPersistentData().m_128347_(NBT_CONN_Y, tag.m_128459_(NBT_CONN_Y));
        }
        if (tag.m_128441_(NBT_CONN_Z)) {
            getPersistentData().m_128347_(NBT_CONN_Z, tag.m_128459_(NBT_CONN_Z));
        }
    }
}

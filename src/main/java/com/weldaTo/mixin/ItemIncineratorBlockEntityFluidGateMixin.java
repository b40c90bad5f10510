package com.weldaTo.mixin;

import com.weldaTo.compat.fluid.IncineratorFluidHooks;

import net.mcreator.crustychunks.block.entity.ItemIncineratorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemIncineratorBlockEntity.class, remap = false)
public abstract class ItemIncineratorBlockEntityFluidGateMixin extends BlockEntity {

    @Shadow
    @Final
    private FluidTank fluidTank;

    /**
     * One optional per block entity, invalidated with its capabilities, so a neighbour that cached
     * it stops filling the tank once the block is broken or its chunk unloads.
     */
    @Unique
    private final LazyOptional<IFluidHandler> wariumtactics$fluidCap =
            LazyOptional.of(() -> IncineratorFluidHooks.createRestrictedFillView(fluidTank));

    private ItemIncineratorBlockEntityFluidGateMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        wariumtactics$fluidCap.invalidate();
    }

    /**
     * A fluid handler request from any side, including a null side, gets the same restricted view
     * of fluidTank. All other capabilities fall through to the original getCapability.
     */
    @Inject(method = "getCapability", at = @At("HEAD"), cancellable = true, remap = false)
    private <T> void wariumtactics$restrictIncineratorFluidFill(Capability<T> capability, Direction side,
            CallbackInfoReturnable<LazyOptional<T>> cir) {
        if (capability != ForgeCapabilities.FLUID_HANDLER) {
            return;
        }

        // Every call returns the same optional; the view over the shadowed tank is built when it
        // is first resolved.
        cir.setReturnValue(wariumtactics$fluidCap.cast());
    }
}

package com.weldaTo.mixin;

import com.weldaTo.compat.fluid.IncineratorFluidHooks;

import net.mcreator.crustychunks.block.entity.ItemIncineratorBlockEntity;
import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemIncineratorBlockEntity.class, remap = false)
public abstract class ItemIncineratorBlockEntityFluidGateMixin {

    @Shadow
    @Final
    private FluidTank fluidTank;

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

        // Each call creates a new LazyOptional, and the view over the shadowed tank is built only
        // when it is resolved.
        cir.setReturnValue(LazyOptional.of(() -> IncineratorFluidHooks.createRestrictedFillView(fluidTank)).cast());
    }
}

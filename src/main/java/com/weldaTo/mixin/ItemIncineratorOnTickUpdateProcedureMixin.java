/*
 * Replaces the incinerator tick procedure. Each tick it empties item slot 0 whenever that slot
 * holds anything, and it drains the tank only when IncineratorFluidHooks accepts the fluid as
 * incineratable. Each branch plays its own effects, and the original procedure never runs because
 * the callback is always cancelled.
 */
package com.weldaTo.mixin;

import com.weldaTo.compat.fluid.IncineratorFluidHooks;

import net.mcreator.crustychunks.procedures.ItemIncineratorOnTickUpdateProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemIncineratorOnTickUpdateProcedure.class, remap = false)
public abstract class ItemIncineratorOnTickUpdateProcedureMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wariumtactics$restrictFluidIncineration(LevelAccessor world, double x, double y, double z,
            CallbackInfo ci) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);

        // Any positive count clears the whole slot at once rather than one item at a time.
        if (IncineratorFluidHooks.getItemAmount(world, pos, 0) > 0) {
            IncineratorFluidHooks.clearItemSlot(world, pos, 0);
            IncineratorFluidHooks.playItemIncinerationEffects(world, pos);
        }

        FluidStack tankFluid = IncineratorFluidHooks.getFluid(world, pos, 0);
        if (IncineratorFluidHooks.isIncineratable(tankFluid) && tankFluid.getAmount() > 0) {
            // Requests 100 units per tick; a fluid that is not incineratable is left in the tank
            // untouched.
            IncineratorFluidHooks.drainFluid(world, pos, 100);
            IncineratorFluidHooks.playFluidIncinerationEffects(world, pos);
        }

        ci.cancel();
    }
}

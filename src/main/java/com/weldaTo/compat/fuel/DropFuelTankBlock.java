/*
 * Runs the drop fuel tank block. It creates a DropFuelTankBlockEntity for each placed block. It
 * gives that entity a ticker that calls serverTick, built only when level.f_46443_ is false. It
 * routes player use and placed fluids into the entity's tank. Sneak-use packs the tank into an
 * item via toItemStack and removes the block. A plain use first tries FluidUtil on the block's
 * fluid handler and otherwise reports the fill level. The two fluid-placement overrides both work
 * in whole 1000 mB units and refuse a fluid that differs from the one already stored.
 */
package com.weldaTo.compat.fuel;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;

public class DropFuelTankBlock extends BaseEntityBlock implements LiquidBlockContainer {
    public DropFuelTankBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock's inherited shape is INVISIBLE, so returning MODEL is what makes the
        // block draw with its model.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DropFuelTankBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned when level.f_46443_ is set, which is why the lambda below can cast
        // its level to ServerLevel.
        if (level.f_46443_) return null;
        return (lvl, pos, st, be) -> {
            // The type check guards against the ticker being handed some other block entity at
            // this position; anything else is ignored.
            if (be instanceof DropFuelTankBlockEntity tank) {
                tank.serverTick((ServerLevel) lvl);
            }
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        if (player.m_6144_()) {
            // With f_46443_ set this side only reports SUCCESS; building and dropping the stack
            // happens where f_46443_ is false.
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof DropFuelTankBlockEntity tank) {
                // The stack is built before m_7471_ runs, while the block entity still holds the
                // fluid and connection offsets; a tank holding 1500 mB drops an item whose tag
                // carries that 1500 mB.
                ItemStack stack = tank.toItemStack();
                m_49840_(level, pos, stack);
                level.m_7471_(pos, false);
                return InteractionResult.CONSUME;
            }
            // A sneak-use on a position without this entity falls through with PASS.
            return InteractionResult.PASS;
        }

        // FluidUtil moves fluid between the held container and the block's fluid capability, which
        // is the entity's FluidTank; on success the result is chosen by m_19078_ from f_46443_.
        if (FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.m_82434_())) {
            return InteractionResult.m_19078_(level.f_46443_);
        }

        if (!level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof DropFuelTankBlockEntity tank) {
                int amt = tank.getFluidAmount();
                int cap = DropFuelTankBlockEntity.CAPACITY_MB;
                // Shows amount over capacity, e.g. 1500/3000, passing true as the second argument.
                player.m_5661_(Component.m_237113_(amt + "/" + cap), true);
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.PASS;
    }

    // Accepts a placed fluid only if a full 1000 mB of the same fluid fits into the tank.
    @Override
    public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof DropFuelTankBlockEntity tank)) return false;
        FluidStack current = tank.getFluid();
        if (!current.isEmpty() && current.getFluid() != fluid) return false;
        FluidStack toFill = new FluidStack(fluid, 1000);
        // A simulated fill decides it: an empty tank or one with up to 2000 mB of the same fluid
        // accepts 1000 and passes, while 2500 mB stored leaves room for only 500 and is rejected.
        return tank.fillInternal(toFill, false) == 1000;
    }

    @Override
    public boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluidState) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof DropFuelTankBlockEntity tank)) return false;
        Fluid fluid = fluidState.m_76152_();
        FluidStack current = tank.getFluid();
        // Same fluid check as in the simulation above, repeated because this method can be called
        // on its own.
        if (!current.isEmpty() && current.getFluid() != fluid) return false;

        FluidStack toFill = new FluidStack(fluid, 1000);
        // This fill executes for real, so the fluid is stored before the amount is checked against
        // 1000.
        int filled = tank.fillInternal(toFill, true);
        if (filled == 1000) {
            // The entity is marked with m_6596_, and m_7260_ with flag 3 is sent for the position
            // only when the accessor is a full Level.
            tank.m_6596_();
            if (level instanceof Level lvl) {
                lvl.m_7260_(pos, state, state, 3);
            }
            return true;
        }
        return false;
    }
}

/*
 * Static helpers for an incinerator-style block. A fluid qualifies for disposal only if it carries
 * the wariumtactics byebyefluid tag, and a wrapper handler lets only such fluids be filled in. The
 * other methods reach the block entity at a position through its unsided Forge item and fluid
 * capabilities to read a slot count, empty a slot, copy a tank's contents or drain fluid. They
 * fall back to zero, an empty stack or no action when the block entity, capability or index is
 * missing. Two effect methods pair a sound with the same server-side particle burst.
 */
package com.weldaTo.compat.fluid;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.mcreator.crustychunks.init.CrustyChunksModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

public final class IncineratorFluidHooks {

    public static final ResourceLocation BYE_BYE_FLUID_TAG_ID = new ResourceLocation("wariumtactics", "byebyefluid");
    /**
     * Tag key in the fluid registry, built from the id above; only fluids placed in this tag
     * through data pass isIncineratable.
     */
    public static final TagKey<Fluid> BYE_BYE_FLUID_TAG = TagKey.m_203882_(Registries.f_256808_, BYE_BYE_FLUID_TAG_ID);

    /**
     * A single-argument id resolves in the minecraft namespace, so these name vanilla sound
     * events, which are looked up at play time.
     */
    private static final ResourceLocation ITEM_INCINERATOR_SOUND_ID = new ResourceLocation("item.firecharge.use");
    private static final ResourceLocation FLUID_INCINERATOR_SOUND_ID = new ResourceLocation("block.lava.pop");

    private IncineratorFluidHooks() {
    }

    /**
     * Null and empty stacks are rejected before the tag test, so the tag check never runs on an
     * empty fluid.
     */
    public static boolean isIncineratable(FluidStack stack) {
        return stack != null && !stack.isEmpty() && stack.getFluid().m_205069_().m_203656_(BYE_BYE_FLUID_TAG);
    }

    /**
     * Wraps delegate so that only fill and isFluidValid apply the tag rule; queries and both drain
     * methods pass straight through, so fluid already stored can still be drained.
     */
    public static IFluidHandler createRestrictedFillView(IFluidHandler delegate) {
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                return delegate.getTanks();
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                return delegate.getFluidInTank(tank);
            }

            @Override
            public int getTankCapacity(int tank) {
                return delegate.getTankCapacity(tank);
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) {
                return IncineratorFluidHooks.isIncineratable(stack) && delegate.isFluidValid(tank, stack);
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                // Returning 0 reports that nothing was accepted, for both SIMULATE and EXECUTE,
                // and the delegate is never touched.
                if (!IncineratorFluidHooks.isIncineratable(resource)) {
                    return 0;
                }
                return delegate.fill(resource, action);
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                return delegate.drain(resource, action);
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                return delegate.drain(maxDrain, action);
            }
        };
    }

    public static int getItemAmount(LevelAccessor world, BlockPos pos, int slot) {
        BlockEntity blockEntity = world.m_7702_(pos);
        if (blockEntity == null) {
            return 0;
        }

        // A mutable holder is used because the lambda can only capture effectively final locals;
        // it stays 0 if the capability is absent.
        AtomicInteger amount = new AtomicInteger(0);
        blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                .ifPresent(handler -> {
                    // Out-of-range slots, negatives included, leave the amount at 0 instead of
                    // throwing.
                    if (slot >= 0 && slot < handler.getSlots()) {
                        amount.set(handler.getStackInSlot(slot).m_41613_());
                    }
                });
        return amount.get();
    }

    public static void clearItemSlot(LevelAccessor world, BlockPos pos, int slot) {
        BlockEntity blockEntity = world.m_7702_(pos);
        if (blockEntity == null) {
            return;
        }

        blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                .ifPresent(handler -> {
                    // Only handlers that implement IItemHandlerModifiable can be cleared; a plain
                    // IItemHandler is left unchanged.
                    if (handler instanceof IItemHandlerModifiable modifiable && slot >= 0 && slot < modifiable.getSlots()) {
                        modifiable.setStackInSlot(slot, ItemStack.f_41583_);
                    }
                });
    }

    public static FluidStack getFluid(LevelAccessor world, BlockPos pos, int tank) {
        BlockEntity blockEntity = world.m_7702_(pos);
        if (blockEntity == null) {
            return FluidStack.EMPTY;
        }

        // Starts as FluidStack.EMPTY, so a missing capability or a bad tank index yields an empty
        // stack and never null.
        AtomicReference<FluidStack> fluid = new AtomicReference<>(FluidStack.EMPTY);
        blockEntity.getCapability(ForgeCapabilities.FLUID_HANDLER, null)
                .ifPresent(handler -> {
                    if (tank >= 0 && tank < handler.getTanks()) {
                        // Copying keeps later edits to the returned stack from altering the
                        // handler's own stack.
                        fluid.set(handler.getFluidInTank(tank).copy());
                    }
                });
        return fluid.get();
    }

    public static void drainFluid(LevelAccessor world, BlockPos pos, int amount) {
        BlockEntity blockEntity = world.m_7702_(pos);
        if (blockEntity == null) {
            return;
        }

        // Drains up to amount by quantity, from whichever fluid the handler picks, and executes it
        // for real; the drained stack is discarded, so callers see the effect only by reading
        // again with getFluid.
        blockEntity.getCapability(ForgeCapabilities.FLUID_HANDLER, null)
                .ifPresent(handler -> handler.drain(amount, IFluidHandler.FluidAction.EXECUTE));
    }

    /**
     * Item disposal uses the fire-charge sound; the fluid variant below differs only in using the
     * lava pop sound.
     */
    public static void playItemIncinerationEffects(LevelAccessor world, BlockPos pos) {
        playSound(world, pos, ITEM_INCINERATOR_SOUND_ID);
        spawnIncineratorParticles(world, pos);
    }

    public static void playFluidIncinerationEffects(LevelAccessor world, BlockPos pos) {
        playSound(world, pos, FLUID_INCINERATOR_SOUND_ID);
        spawnIncineratorParticles(world, pos);
    }

    private static void playSound(LevelAccessor world, BlockPos pos, ResourceLocation soundId) {
        // If the id is missing from the sound registry, the whole call does nothing.
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
        if (sound == null) {
            return;
        }

        // A LevelAccessor that is not a Level gets no sound.
        if (world instanceof Level level) {
            // When m_5776_ is false, the sound goes through m_5594_ with a null player; otherwise
            // m_7785_ plays it at the block's integer corner coordinates.
            if (!level.m_5776_()) {
                level.m_5594_(null, pos, sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
            } else {
                level.m_7785_(
                        pos.m_123341_(),
                        pos.m_123342_(),
                        pos.m_123343_(),
                        sound,
                        SoundSource.NEUTRAL,
                        1.0F,
                        1.0F,
                        false
                );
            }
        }
    }

    /**
     * Only a ServerLevel emits particles, so on a client level the effect methods produce sound
     * alone.
     */
    private static void spawnIncineratorParticles(LevelAccessor world, BlockPos pos) {
        if (world instanceof ServerLevel serverLevel) {
            // Two particles of the CrustyChunks SMOKE type appear at pos plus (0.5, 1.5, 0.5),
            // with zero spread and a speed of 0.1; for example, pos (10, 64, -3) gives (10.5,
            // 65.5, -2.5).
            serverLevel.m_8767_(
                    (SimpleParticleType) CrustyChunksModParticleTypes.SMOKE.get(),
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 1.5,
                    pos.m_123343_() + 0.5,
                    2,
                    0.0,
                    0.0,
                    0.0,
                    0.1
            );
            // Five vanilla particles of type f_123762_ appear at the same point with the same
            // spread and speed.
            serverLevel.m_8767_(
                    ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 1.5,
                    pos.m_123343_() + 0.5,
                    5,
                    0.0,
                    0.0,
                    0.0,
                    0.1
            );
        }
    }
}

/*
 * Gives DirectionalVerticalSlabBlock's vertical halves the same autocannon behaviour: a
 * LightAutocannonBlockEntity and QuadAutocannonFireSupport.tick driven every tick. The loop starts
 * when the block is added while level.f_46443_ is false, and each scheduled tick queues the next
 * one.
 */
package com.weldaTo.compat.weapon;

import net.mcreator.crustychunks.block.entity.LightAutocannonBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class DoubleAutocannonVerticalSlabWingBlock extends DirectionalVerticalSlabBlock implements EntityBlock {
    public DoubleAutocannonVerticalSlabWingBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60918_(SoundType.f_56743_)
                .m_60913_(1.0F, 10.0F)
                .m_60999_()
                .m_60955_());
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos position, BlockState previousState, boolean moving) {
        super.m_6807_(state, level, position, previousState, moving);
        // The loop starts only when f_46443_ is false, and it is started once; the first run
        // happens one tick after the block is added.
        if (!level.f_46443_) {
            level.m_186460_(position, this, 1);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        super.m_213897_(state, level, position, random);
        // QuadAutocannonFireSupport.tick receives the vertical slab state, so its FACING and TYPE
        // are what it sees; the delay-1 reschedule then keeps ticking every tick.
        QuadAutocannonFireSupport.tick(level, position, state);
        level.m_186460_(position, this, 1);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos position, BlockState state) {
        // The block entity is created per position, one for each placed block.
        return new LightAutocannonBlockEntity(position, state);
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos position, @Nullable Direction side) {
        // Redstone connects from every side, including a null side.
        return true;
    }
}

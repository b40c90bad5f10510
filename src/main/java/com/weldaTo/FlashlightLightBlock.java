/*
 * Defines the block that FlashlightHandler places into air and later removes as flashlight light.
 * Its overrides return Shapes.m_83040_() for both m_5939_ and m_5940_, an INVISIBLE render shape
 * and a fixed 1.0F from m_7749_, so the block draws nothing of its own.
 */
package com.weldaTo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FlashlightLightBlock extends Block {
    public FlashlightLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returns the same empty shape as m_5940_ below, whatever the state, position or context.
        return Shapes.m_83040_();
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // INVISIBLE means no model is drawn, whatever the block state.
        return RenderShape.INVISIBLE;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }
    
    // Lets skylight pass through the light block
    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }
}

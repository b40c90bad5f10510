/*
 * Encased rotorshaft subclass whose only change is creating a ColoredEncasedRotorshaftBlockEntity
 * for each block at its position and state.
 */
package com.weldaTo.compat;

import net.mcreator.valkyrienwarium.block.EncasedRotorshaftBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ColoredEncasedRotorshaftBlock extends EncasedRotorshaftBlock {
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ColoredEncasedRotorshaftBlockEntity(pos, state);
    }
}

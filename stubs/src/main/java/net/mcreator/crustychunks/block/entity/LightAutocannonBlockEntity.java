// Stand-in for Crusty Chunks (Warium): the light autocannon's block entity, kept plain.
package net.mcreator.crustychunks.block.entity;

import net.mcreator.crustychunks.init.CrustyChunksModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LightAutocannonBlockEntity extends CrustyMachineBlockEntity {
    public LightAutocannonBlockEntity(BlockPos pos, BlockState state) { super(CrustyChunksModBlockEntities.LIGHT_AUTOCANNON.get(), pos, state); }

    /** Other mods' cannon blocks may make this block entity for themselves. */
    @Override protected boolean standInAnyBlock() { return true; }
}

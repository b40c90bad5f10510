// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ = BlockStateProperties.f_61374_;
    protected HorizontalDirectionalBlock(Properties p) { super(p); }
}

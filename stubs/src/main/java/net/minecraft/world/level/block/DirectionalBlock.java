// Stand-in for Minecraft: only what this mod calls, kept plain. A block facing any of the six directions.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class DirectionalBlock extends Block {
    public static final DirectionProperty f_52588_ = BlockStateProperties.f_61372_;
    protected DirectionalBlock(Properties p) { super(p); }
}

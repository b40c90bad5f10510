// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();
    boolean m_46805_(BlockPos pos);
    boolean m_46749_(BlockPos pos);
}

// Stand-in for Minecraft: only what this mod calls, kept plain. A 16x16 column of a level, read through the level.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) { super(pos); this.level = level; }

    public Level standInLevel() { return level; }
    /** The block entities in this chunk, by position (a snapshot). */
    public Map<BlockPos, BlockEntity> m_62954_() { return level.standInBlockEntitiesIn(m_7697_()); }
    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    public void m_142169_(BlockEntity be) { level.m_151523_(be); }
    public void m_8114_(BlockPos pos) { level.m_46747_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }
}

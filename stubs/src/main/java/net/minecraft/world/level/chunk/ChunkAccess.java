// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    private final ChunkPos pos;
    protected ChunkAccess(ChunkPos pos) { this.pos = pos; }
    public ChunkPos m_7697_() { return pos; }
    public abstract BlockState m_8055_(BlockPos pos);
    public abstract BlockEntity m_7702_(BlockPos pos);
}

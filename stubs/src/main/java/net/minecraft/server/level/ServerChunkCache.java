// Stand-in for Minecraft: only what this mod calls, kept plain. Every chunk of the stand-in level is loaded and complete.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public LevelChunk m_7131_(int x, int z) { return new LevelChunk(level, new ChunkPos(x, z)); }
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) { return m_7131_(x, z); }
}

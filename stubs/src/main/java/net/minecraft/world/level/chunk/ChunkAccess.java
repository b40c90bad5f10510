// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
    private final net.minecraft.world.level.ChunkPos pos;
    public ChunkAccess(net.minecraft.world.level.ChunkPos pos) { this.pos = pos; }
    public net.minecraft.world.level.ChunkPos m_7697_() { return pos; }
}

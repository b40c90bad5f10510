// Stand-in for Minecraft: only what this mod calls, kept plain. The stand-in level's chunks are always complete.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}

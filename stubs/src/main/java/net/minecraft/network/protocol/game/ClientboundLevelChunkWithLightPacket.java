// Stand-in for Minecraft: only what this mod calls, kept plain. Sends a chunk to a client; the client's view reads the same blocks.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    public final int standInX, standInZ;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, BitSet skyLight, BitSet blockLight) {
        standInX = chunk.m_7697_().f_45578_; standInZ = chunk.m_7697_().f_45579_;
    }
}

// Stand-in for Minecraft: only what this mod calls, kept plain. Tells a client to drop a chunk.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundForgetLevelChunkPacket implements Packet<ClientGamePacketListener> {
    public final int standInX, standInZ;

    public ClientboundForgetLevelChunkPacket(int x, int z) { standInX = x; standInZ = z; }
}

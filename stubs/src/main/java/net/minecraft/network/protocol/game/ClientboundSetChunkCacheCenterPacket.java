// Stand-in for Minecraft: only what this mod calls, kept plain. Tells a client the chunk its view is centred on.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetChunkCacheCenterPacket implements Packet<ClientGamePacketListener> {
    public final int standInX, standInZ;

    public ClientboundSetChunkCacheCenterPacket(int x, int z) { standInX = x; standInZ = z; }
}

// Stand-in for Minecraft: only what this mod calls, kept plain. Tells a client to forget entities by id.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    public final int[] standInIds;

    public ClientboundRemoveEntitiesPacket(int... ids) { standInIds = ids.clone(); }
}

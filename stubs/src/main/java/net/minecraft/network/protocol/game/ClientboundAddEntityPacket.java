// Stand-in for Minecraft: only what this mod calls, kept plain. Tells a client about an entity: its id, type and place.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    public final Entity standInEntity;
    public final int standInId;

    public ClientboundAddEntityPacket(Entity e) { standInEntity = e; standInId = e.m_19879_(); }
}

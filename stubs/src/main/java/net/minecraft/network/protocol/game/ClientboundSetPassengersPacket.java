// Stand-in for Minecraft: only what this mod calls, kept plain. Tells a client who rides a vehicle.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {
    public final int standInVehicle;
    public final int[] standInPassengers;

    public ClientboundSetPassengersPacket(Entity vehicle) {
        standInVehicle = vehicle.m_19879_();
        standInPassengers = vehicle.m_20197_().stream().mapToInt(Entity::m_19879_).toArray();
    }
}

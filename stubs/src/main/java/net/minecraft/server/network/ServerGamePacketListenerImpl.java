// Stand-in for Minecraft: only what this mod calls, kept plain.
// A player's connection: packets sent to the player are kept in order and handed to the receiver the host attaches (the client's side).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer standInPlayer;
    public final List<Packet<?>> standInSent = new ArrayList<>();
    public Consumer<Packet<?>> standInReceiver;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.standInPlayer = player; }

    public void m_9829_(Packet<?> packet) {
        standInSent.add(packet);
        if (standInReceiver != null) standInReceiver.accept(packet);
    }
}

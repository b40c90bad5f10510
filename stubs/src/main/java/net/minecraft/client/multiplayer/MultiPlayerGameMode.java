// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.standin.StandInHost;

/** The client's side of player actions; here the integrated server's player is told directly. */
public class MultiPlayerGameMode {
    /** Stop using the held item, on the client and on the server. */
    public void m_105277_(Player player) {
        player.m_5810_();
        ServerPlayer server = StandInHost.clientPlayer();
        if (server != null) server.m_5810_();
    }
}

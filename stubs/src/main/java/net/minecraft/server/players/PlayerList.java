// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Host: the player logs in (Forge announces it). */
    public void standInAdd(ServerPlayer p) {
        players.add(p);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(p));
    }
    public List<ServerPlayer> m_11314_() { return List.copyOf(players); }
    public ServerPlayer m_11259_(UUID id) { for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p; return null; }
    public int m_11312_() { return 10; }
}

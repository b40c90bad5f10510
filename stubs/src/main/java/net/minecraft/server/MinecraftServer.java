// Stand-in for Minecraft: only what this mod calls, kept plain. The integrated server: its levels, players and world folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Only this one level exists here, while the game creates one level for each dimension.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    public Path m_129843_(LevelResource r) { return worldDir.resolve(r.m_78187_()).normalize(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }
    public int m_129921_() { return tickCount; }
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    public ServerAdvancementManager m_129889_() { return advancements; }

    public void standInTick() {
        tickCount++;
        // Forge's ServerTickEvent, which the game posts around the whole server tick, is not
        // posted here.
        for (ServerLevel l : levels.values()) {
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.LevelTickEvent(net.minecraftforge.event.TickEvent.Phase.START, l));
            l.standInTick();
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.LevelTickEvent(net.minecraftforge.event.TickEvent.Phase.END, l));
        }
    }
}

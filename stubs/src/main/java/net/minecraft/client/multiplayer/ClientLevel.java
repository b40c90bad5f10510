// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of a level (isClientSide true). It shares the block states of the server level
 * it is linked to (Level.standInLink), reads its game time, and finds by id the entities it does
 * not hold itself; its own block entity copies and entities (the local player) tick here.
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, Map<BlockPos, BlockState> sharedBlocks) {
        super(dimension, true, sharedBlocks);
    }

    /** No server object on the client side. */
    @Override public MinecraftServer m_7654_() { return null; }

    @Override public long m_46467_() { return other != null ? other.m_46467_() : gameTime; }

    @Override
    public Entity m_6815_(int id) {
        Entity e = super.m_6815_(id);
        return e != null || other == null ? e : other.m_6815_(id);
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : standInEntities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    /** Play a sound here on the client, at a position. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z));
    }

    /** A sound caused by a player is heard at once by that player's own client. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except != null && except == Minecraft.m_91087_().f_91074_) m_7785_(x, y, z, sound, source, volume, pitch, false);
    }

    /** Host: one client tick of the level: block entity tickers (client side), then entities. */
    public void standInTick() {
        tickBlockEntities();
        tickEntities();
    }
}

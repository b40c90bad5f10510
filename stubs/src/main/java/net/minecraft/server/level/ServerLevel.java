// Stand-in for Minecraft: only what this mod calls, kept plain.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This level plays no sound and sends no particles or breaking progress to players; it records
 * them. The particle call returns the count it was given, not the number of players reached as in
 * the game. Its tick only advances game time and runs scheduled ticks, block entities and
 * entities.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** What was played and sent, for reading back: sounds as "id volume pitch", particles as "type count". */
    public final List<String> standInSounds = new ArrayList<>();
    public final List<String> standInParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, new HashMap<>());
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage();
    public net.minecraft.world.level.storage.DimensionDataStorage m_8895_() { return dataStorage; }
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    public ServerChunkCache m_7726_() { return chunkSource; }
    public java.util.Map<BlockPos, BlockState> standInBlocks() { return blocks; }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        return out;
    }
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) { return m_6907_().stream().filter(filter).map(p -> (ServerPlayer) p).toList(); }
    public Entity m_8791_(java.util.UUID id) { return standInEntity(id); }

    /** Block breaking progress shown per breaker id: position and stage 0-9 (other stages clear it). */
    public final java.util.Map<Integer, java.util.Map.Entry<BlockPos, Integer>> standInDestroyProgress = new java.util.HashMap<>();
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) standInDestroyProgress.remove(breakerId);
        else standInDestroyProgress.put(breakerId, java.util.Map.entry(pos.m_7949_(), progress));
    }

    public void standInTick() {
        gameTime++;
        tickScheduled();
        tickBlockEntities();
        tickEntities();
    }

    @Override public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        standInSounds.add(sound.m_11660_() + " " + volume + " " + pitch);
    }
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        standInParticles.add(type + " " + count);
        return count;
    }
}

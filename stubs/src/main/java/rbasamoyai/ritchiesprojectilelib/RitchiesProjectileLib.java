// Stand-in for Ritchie's Projectile Lib: only what this mod calls, kept plain.
package rbasamoyai.ritchiesprojectilelib;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** Chunks a fast projectile asked to keep loaded, per dimension, until the host takes them. */
public final class RitchiesProjectileLib {
    private static final Map<ResourceKey<Level>, Set<ChunkPos>> QUEUED = new HashMap<>();

    private RitchiesProjectileLib() { }

    public static synchronized void queueForceLoad(ServerLevel level, int chunkX, int chunkZ) {
        QUEUED.computeIfAbsent(level.m_46472_(), k -> new LinkedHashSet<>()).add(new ChunkPos(chunkX, chunkZ));
    }

    /** Host: the chunks queued for the level since the last call, then forgotten. */
    public static synchronized Set<ChunkPos> standInTakeQueued(Level level) {
        Set<ChunkPos> out = QUEUED.remove(level.m_46472_());
        return out == null ? Set.of() : out;
    }
}

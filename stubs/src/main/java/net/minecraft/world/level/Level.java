// Stand-in for Minecraft: only what this mod calls, kept plain.
// A level keeps its block states, block entities, entities and scheduled ticks, and ticks them.
// The client's level reads the server's block states (one JVM, as in single player) and keeps its own
// copies of block entities, made on demand and refreshed by the block entity update packets.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private record ScheduledTick(BlockPos pos, Block block, long due) { }
    /** On the server: the client's view of this level, if a client is attached. On the client: the server level it mirrors. */
    protected Level other;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, Map<BlockPos, BlockState> blocks) {
        this.dimension = dimension; this.f_46443_ = clientSide; this.blocks = blocks;
    }

    public static void standInLink(Level server, Level client) { server.other = client; client.other = server; }

    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public long m_46467_() { return gameTime; }
    /**
     * Day time here is game time wrapped at 24000, while Minecraft keeps a separate day time that
     * does not wrap.
     */
    public long m_46468_() { return gameTime % 24000L; }
    /**
     * These bounds are fixed for every dimension in this stub, where Minecraft reads them from the
     * dimension type.
     */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
    /**
     * A position counts as loaded whenever it is inside the height range; Minecraft also needs its
     * chunk to be loaded.
     */
    @Override public boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }
    @Override public boolean m_46749_(BlockPos pos) { return !m_151570_(pos); }

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }
    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).standInFluidState(); }
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        boolean blockChanged = old.m_60734_() != state.m_60734_();
        if (blockChanged) {
            if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, false);
            BlockEntity gone = blockEntities.remove(pos);
            if (gone != null) gone.m_7651_();
            if (other != null) other.blockEntities.remove(pos);
        }
        if (state.m_60734_() instanceof EntityBlock eb && !blockEntities.containsKey(pos)) {
            BlockEntity be = eb.m_142194_(pos, state);
            if (be != null) m_151523_(be);
        } else if (blockEntities.get(pos) != null) {
            blockEntities.get(pos).standInSetState(state);
        }
        if (!f_46443_) state.m_60734_().m_6807_(state, this, pos, old, false);
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        if ((flags & 1) != 0) m_46672_(pos, old.m_60734_());
        // Each neighbour may change its shape (or give way) because of the new state.
        if ((flags & 2) != 0 && (flags & 16) == 0 && !f_46443_) for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = m_8055_(n);
            if (!ns.m_60795_()) { BlockState updated = ns.m_60728_(d.m_122424_(), state, this, n, pos); if (updated != ns) m_7731_(n, updated, flags); }
        }
        return true;
    }
    /**
     * This always sets air, whereas Minecraft puts back the block for the fluid there, so water
     * stays.
     */
    @Override public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    /**
     * The drop argument is ignored here, so nothing drops and no break effect plays, unlike
     * Minecraft.
     */
    @Override public boolean m_46961_(BlockPos pos, boolean drop) { return !m_8055_(pos).m_60795_() && m_7471_(pos, false); }

    /** Tells each of the six neighbours that the block at pos changed. */
    public void m_46672_(BlockPos pos, Block from) {
        // Neighbours are visited in Direction.values() order, while Minecraft updates them west,
        // east, down, up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState s = m_8055_(n);
            if (!s.m_60795_()) s.m_60734_().m_6861_(s, this, n, from, pos, false);
        }
    }

    /** On the server, sends the block entity's update packet to the client's view, as the game does for watching players. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {
        if (f_46443_ || other == null) return;
        BlockEntity be = blockEntities.get(pos);
        BlockEntity mirror = other.blockEntities.get(pos);
        if (be != null && mirror != null && be.m_58483_() instanceof ClientboundBlockEntityDataPacket p) mirror.onDataPacket(null, p);
    }

    /** Fluids do not flow in the stand-in world, so a fluid tick has nothing to do. */
    @Override public void m_186469_(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) { }

    /** A block tick at pos after delay ticks; ignored while one for the same block is pending there. */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        for (ScheduledTick t : scheduled) if (t.pos.equals(pos) && t.block == block) return;
        scheduled.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay));
    }
    protected void tickScheduled() {
        List<ScheduledTick> due = new ArrayList<>();
        for (java.util.Iterator<ScheduledTick> it = scheduled.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.due <= gameTime) { due.add(t); it.remove(); }
        }
        for (ScheduledTick t : due) {
            BlockState s = m_8055_(t.pos);
            if (s.m_60734_() == t.block && this instanceof net.minecraft.server.level.ServerLevel sl) t.block.m_213897_(s, sl, t.pos, f_46441_);
        }
    }

    // ---- block entities ----
    @Override public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        BlockEntity source = other == null ? null : other.blockEntities.get(pos);
        if (be == null && f_46443_ && source != null && m_8055_(pos).m_60734_() instanceof EntityBlock eb) {
            be = eb.m_142194_(pos, m_8055_(pos));
            if (be != null) { m_151523_(be); be.handleUpdateTag(source.m_5995_()); }
        }
        return be;
    }
    public Map<BlockPos, BlockEntity> standInBlockEntitiesIn(ChunkPos c) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        blockEntities.forEach((p, be) -> { if (p.m_123341_() >> 4 == c.f_45578_ && p.m_123343_() >> 4 == c.f_45579_) out.put(p, be); });
        return out;
    }
    /**
     * A new chunk object is built on every call, while Minecraft returns the loaded chunk.
     */
    public net.minecraft.world.level.chunk.LevelChunk m_46745_(BlockPos pos) { return new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(pos)); }
    /** One above the highest block at (x, z) that counts for the height map; the bottom of the world if none. */
    public int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) if (type.standInCounts(m_8055_(p.m_122178_(x, y, z)))) return y + 1;
        return m_141937_();
    }
    public net.minecraft.core.RegistryAccess m_9598_() { return net.minecraft.core.RegistryAccess.standIn(); }
    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();
    public net.minecraft.world.level.lighting.LevelLightEngine m_5518_() { return lightEngine; }
    public void m_151523_(BlockEntity be) {
        be.m_142339_(this);
        BlockEntity old = blockEntities.put(be.m_58899_(), be);
        if (old != null && old != be) old.m_7651_();
        be.onLoad();
    }
    public void m_46747_(BlockPos pos) { BlockEntity be = blockEntities.remove(pos); if (be != null) be.m_7651_(); }

    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntityTicker<BlockEntity> t = (BlockEntityTicker<BlockEntity>) eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.m_58903_());
                if (t != null) t.m_155252_(this, be.m_58899_(), state, be);
            }
        }
        if (f_46443_ && other != null) for (BlockPos p : List.copyOf(other.blockEntities.keySet())) m_7702_(p);
    }

    // ---- redstone ----
    /** The signal that the block at pos sends out towards dir; a solid block passes on the strongest direct signal into it. */
    public int m_277185_(BlockPos pos, Direction dir) {
        BlockState s = m_8055_(pos);
        int own = s.m_60746_(this, pos, dir);
        if (s.m_60803_() || s.m_60795_() || !s.m_60815_()) return own;
        int max = own;
        for (Direction d : Direction.values()) max = Math.max(max, m_8055_(pos.m_121945_(d)).m_60775_(this, pos.m_121945_(d), d));
        return max;
    }
    public boolean m_276867_(BlockPos pos) { return m_277086_(pos) > 0; }
    public int m_277086_(BlockPos pos) {
        int max = 0;
        for (Direction d : Direction.values()) max = Math.max(max, m_277185_(pos.m_121945_(d), d));
        return max;
    }

    // ---- entities ----
    public boolean m_7967_(Entity e) {
        if (e.m_213877_()) return false;
        e.standInSetLevel(this);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(e, this))) return false;
        entities.put(e.m_19879_(), e);
        return true;
    }
    public Entity m_6815_(int id) { return entities.get(id); }
    public void standInRemove(Entity e) { entities.remove(e.m_19879_(), e); }
    public Entity standInEntity(UUID id) { for (Entity e : entities.values()) if (e.m_20148_().equals(id)) return e; return null; }
    public Iterable<Entity> standInEntities() { return List.copyOf(entities.values()); }
    public abstract List<? extends Player> m_6907_();

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }
    /** Whether no block's collision shape overlaps the box. */
    public boolean m_45756_(Entity e, AABB box) {
        // Only block shapes are checked, without the entity's context; Minecraft also fails on
        // collidable entities and the world border.
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            BlockState s = m_8055_(p);
            if (s.m_60795_()) continue;
            for (AABB b : s.m_60812_(this, p).m_83299_()) if (b.m_82338_(p).m_82381_(box)) return false;
        }
        return true;
    }
    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    protected void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.m_213877_() && e.m_20202_() == null) { e.f_19797_++; e.m_8119_(); tickPassengers(e); }
        }
        entities.values().removeIf(Entity::m_213877_);
    }

    /** Riders tick after their vehicle, then the vehicle puts them in place. */
    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.m_20197_()) {
            if (p.m_213877_() || p.m_20202_() != vehicle) continue;
            p.f_19797_++; p.m_8119_();
            if (p.m_20202_() == vehicle) vehicle.standInPositionRider(p);
            tickPassengers(p);
        }
    }

    // ---- sounds, particles, explosions ----
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }
    /** Host: the last particles added here (none is drawn), oldest first. */
    public final java.util.Deque<StandInParticle> standInAddedParticles = new java.util.ArrayDeque<>();
    public record StandInParticle(net.minecraft.core.particles.ParticleOptions type, net.minecraft.world.phys.Vec3 pos, net.minecraft.world.phys.Vec3 motion) { }
    @Override public void m_7106_(net.minecraft.core.particles.ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {
        if (standInAddedParticles.size() >= 1024) standInAddedParticles.removeFirst();
        standInAddedParticles.addLast(new StandInParticle(p, new net.minecraft.world.phys.Vec3(x, y, z), new net.minecraft.world.phys.Vec3(dx, dy, dz)));
    }
    /** A sound heard only by this side's player (the client's level plays it; the server's ignores it). */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    public RandomSource m_213780_() { return f_46441_; }
    public Player m_46003_(UUID id) { for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p; return null; }

    public Explosion m_254849_(Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        // Every interaction but NONE breaks blocks alike, and no Forge ExplosionEvent.Start is
        // posted, unlike Minecraft.
        Explosion e = new Explosion(this, source, x, y, z, power, interaction != ExplosionInteraction.NONE);
        e.standInExplode();
        return e;
    }

    private final net.minecraft.world.damagesource.DamageSources damageSources = new net.minecraft.world.damagesource.DamageSources();
    public net.minecraft.world.damagesource.DamageSources m_269111_() { return damageSources; }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }
}

// Stand-in for Minecraft: only what this mod calls, kept plain.
// An entity has a type, a level, a position, a motion, rotations, a bounding box from its type's size,
// synched data, persistent data, a vehicle and passengers.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    public int f_19797_;
    protected boolean f_19861_;
    public boolean f_19862_;
    public boolean f_19812_;
    public boolean f_19794_;
    public boolean f_19811_;
    private boolean invisible, sprinting;
    private net.minecraft.network.chat.Component customName;
    private boolean customNameVisible;
    public float f_19789_;
    protected final net.minecraft.util.RandomSource f_19796_ = net.minecraft.util.RandomSource.m_216327_();
    private boolean silent;
    private boolean removed;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type; this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public void standInSetLevel(Level level) { this.level = level; }
    public Level m_9236_() { return level; }
    public Level m_20193_() { return level; }
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public String m_20149_() { return f_19820_.toString(); }
    public void m_20084_(UUID id) { this.f_19820_ = id; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    // position and motion
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_146884_(Vec3 p) { m_6034_(p.f_82479_, p.f_82480_, p.f_82481_); }
    public void m_20343_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { f_19854_ = x; f_19855_ = y; f_19856_ = z; m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float r) { yRot = r; }
    /**
     * Clamped to -90..90 here; Minecraft's setter stores any finite value without clamping.
     */
    public void m_146926_(float r) { xRot = Math.max(-90, Math.min(90, r)); }
    public float m_20206_() { return type.standInHeight(); }
    public float m_20205_() { return type.standInWidth(); }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20299_(float partial) { return m_146892_(); }
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 m_20252_(float partial) { return m_20154_(); }
    public AABB m_20191_() { double w = m_20205_() / 2.0; return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w); }
    public boolean m_20096_() { return f_19861_; }
    public void m_6853_(boolean onGround) { f_19861_ = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean b) { noGravity = b; }

    public float m_20270_(Entity o) { return (float) Math.sqrt(m_20280_(o)); }
    public double m_20280_(Entity o) { return m_20275_(o.x, o.y, o.z); }
    public double m_20275_(double ox, double oy, double oz) { double a = x - ox, b = y - oy, c = z - oz; return a * a + b * b + c * c; }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    // life
    public void m_8119_() { f_19854_ = x; f_19855_ = y; f_19856_ = z; f_19859_ = yRot; f_19860_ = xRot; if (remainingFireTicks > 0) remainingFireTicks--; }
    public boolean m_213877_() { return removed; }
    public boolean m_6084_() { return !removed; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    /**
     * Takes this entity off its vehicle for every reason, where Minecraft does so only for reasons
     * that destroy it, and no level callback is told.
     */
    public void m_142687_(RemovalReason reason) { removed = true; m_8127_(); for (Entity p : List.copyOf(passengers)) p.m_8127_(); }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    /**
     * No fire protection reduction for living entities, which Minecraft applies before comparing.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public boolean m_6060_() { return remainingFireTicks > 0; }
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int ticks) { remainingFireTicks = ticks; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean b) { shiftKeyDown = b; }
    public boolean m_5833_() { return false; }
    public net.minecraft.util.RandomSource m_217043_() { return f_19796_; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean b) { invisible = b; }
    public boolean m_20142_() { return sprinting; }
    public void standInSetSprinting(boolean b) { sprinting = b; }
    public void m_146867_() { f_19854_ = x; f_19855_ = y; f_19856_ = z; f_19859_ = yRot; f_19860_ = xRot; }
    public float m_5675_(float partial) { return partial == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partial; }
    public float m_5686_(float partial) { return partial == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partial; }
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_() && !m_20363_(other) && !other.m_20363_(this); }
    public boolean m_6097_() { return true; }
    public boolean m_142391_() { return true; }
    protected void m_5841_() { }
    public boolean m_6000_(double x, double y, double z) { return m_6783_(m_20275_(x, y, z)); }
    public boolean m_6783_(double distSqr) { double d = m_20191_().m_82309_() * 64.0; return distSqr < d * d; }
    /** Whether this entity is sent to that player. */
    public boolean m_6459_(net.minecraft.server.level.ServerPlayer player) { return true; }
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() { return new net.minecraft.network.protocol.game.ClientboundAddEntityPacket(this); }
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        if (!silent && level != null) level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
    }
    public net.minecraft.sounds.SoundSource m_5720_() { return net.minecraft.sounds.SoundSource.NEUTRAL; }
    public net.minecraft.network.chat.Component m_7770_() { return customName; }
    public void m_6593_(net.minecraft.network.chat.Component name) { customName = name; }
    public void m_20340_(boolean b) { customNameVisible = b; }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public void m_20225_(boolean b) { silent = b; }
    /** Whether the eyes are inside a solid block's collision shape. */
    public boolean m_5830_() {
        double w = m_20205_() * 0.8 / 2.0, ey = m_20188_();
        AABB eyes = new AABB(x - w, ey - 1.0E-6, z - w, x + w, ey + 1.0E-6, z + w);
        return level != null && !level.m_45756_(this, eyes);
    }

    // riding
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public boolean m_20329_(Entity v) { return m_7998_(v, false); }
    /**
     * Minecraft also refuses a vehicle that is already riding this entity further up its chain,
     * and checks whether this entity can ride at all.
     */
    public boolean m_7998_(Entity v, boolean force) {
        if (v == this || vehicle == v || !force && !v.m_7310_(this)) return false;
        m_8127_();
        vehicle = v; v.passengers.add(this);
        return true;
    }
    public void m_8127_() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean shouldRiderSit() { return true; }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public double m_6048_() { return m_20206_() * 0.75; }
    /** Puts the passenger on this vehicle, after both ticked. */
    public void standInPositionRider(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }
    /**
     * The height leaves out the passenger's own riding offset, which Minecraft adds.
     */
    protected void m_19956_(Entity passenger, MoveFunction move) { move.m_20372_(passenger, x, y + m_6048_(), z); }
    @FunctionalInterface
    public interface MoveFunction { void m_20372_(Entity e, double x, double y, double z); }

    // names and saving
    public Component m_7755_() { return type.m_20676_(); }
    public Component m_5446_() { return customName != null ? customName : m_7755_(); }
    /**
     * Writes X, Y and Z doubles, the UUID and Forge data only; Minecraft writes a Pos list plus
     * motion, rotation, fire, air and more.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        tag.m_128362_("UUID", f_19820_);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128403_("UUID")) f_19820_ = tag.m_128342_("UUID");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + id + " @ " + x + ", " + y + ", " + z + "]"; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }
}

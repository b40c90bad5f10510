// Stand-in for Minecraft: only what this mod calls, kept plain.
// Each tick in flight: the path to the next position is checked for blocks and entities and the first hit handled,
// then the arrow moves, slows by drag and falls. A block hit sticks it in the block (inGround) until that block goes.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    protected boolean f_36703_;
    protected int f_36704_;
    public Pickup f_36705_ = Pickup.DISALLOWED;
    public int f_36706_;
    private BlockState lastState;
    private double baseDamage = 2.0;
    private int knockback;
    private boolean crit;
    private byte pierceLevel;
    private final java.util.Set<Integer> pierced = new java.util.HashSet<>();

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) { this(type, level); m_6034_(x, y, z); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof net.minecraft.world.entity.player.Player) f_36705_ = Pickup.ALLOWED;
    }

    protected abstract ItemStack m_7941_();

    public void m_36781_(double d) { baseDamage = d; }
    public double m_36789_() { return baseDamage; }
    public void m_36735_(int k) { knockback = k; }
    public int m_150123_() { return knockback; }
    public void m_36762_(boolean b) { crit = b; }
    public boolean m_36792_() { return crit; }
    public void m_36767_(byte level) { pierceLevel = level; }
    public byte m_36796_() { return pierceLevel; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (f_36703_) {
            if (lastState != null && m_9236_().m_8055_(m_20183_()) != lastState && m_9236_().m_45756_(this, m_20191_().m_82400_(0.06))) {
                f_36703_ = false;
                m_20256_(m_20184_().m_82542_(f_19796_.m_188501_() * 0.2, f_19796_.m_188501_() * 0.2, f_19796_.m_188501_() * 0.2));
            } else {
                // The count only grows here, whereas Minecraft removes an arrow once it has been
                // stuck for 1200 ticks.
                f_36704_++;
                return;
            }
        }
        f_36704_ = 0;
        if (f_36706_ > 0) f_36706_--;
        standInHitAlongPath();
        if (m_213877_() || f_36703_) return;
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        // Drag is always 0.99 here, while Minecraft slows an arrow in water by its water inertia
        // (0.6 for an ordinary arrow).
        m_20256_(motion.m_82490_(0.99));
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.05, 0));
    }

    /** Sticks in the block: moves to just short of the hit point and stops. */
    @Override protected void m_8060_(BlockHitResult hit) {
        lastState = m_9236_().m_8055_(hit.m_82425_());
        Vec3 back = m_20184_().m_82556_() > 0 ? m_20184_().m_82541_().m_82490_(0.05) : Vec3.f_82478_;
        m_146884_(hit.m_82450_().m_82546_(back));
        m_20256_(Vec3.f_82478_);
        f_36703_ = true;
        f_36706_ = 7;
        crit = false;
    }

    @Override protected boolean m_5603_(Entity e) { return super.m_5603_(e) && !pierced.contains(e.m_19879_()); }

    /** Hurts the entity by speed times base damage; on a hit the arrow is gone (after pierceLevel more), else it bounces back. */
    @Override protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        int damage = (int) Math.ceil(Math.max(m_20184_().m_82553_() * baseDamage, 0.0));
        if (crit) damage += f_19796_.m_188503_(damage / 2 + 2);
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().standInArrow(this, owner == null ? this : owner), damage)) {
            if (knockback > 0 && target instanceof LivingEntity) {
                Vec3 push = m_20184_().m_82542_(1, 0, 1).m_82541_().m_82490_(knockback * 0.6);
                target.m_5997_(push.f_82479_, 0.1, push.f_82481_);
            }
            if (pierced.size() < pierceLevel) pierced.add(target.m_19879_());
            else if (!m_9236_().f_46443_) m_146870_();
        } else {
            // Here the arrow keeps bouncing, whereas Minecraft discards a bounced arrow whose
            // speed has fallen to almost zero and drops it as an item if pickup is allowed.
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0F);
        }
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("inGround", f_36703_); tag.m_128344_("pickup", (byte) f_36705_.ordinal());
        tag.m_128347_("damage", baseDamage); tag.m_128379_("crit", crit); tag.m_128344_("PierceLevel", pierceLevel);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36703_ = tag.m_128471_("inGround"); f_36705_ = Pickup.values()[Math.max(0, Math.min(2, tag.m_128445_("pickup")))];
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        crit = tag.m_128471_("crit"); pierceLevel = tag.m_128445_("PierceLevel");
    }
    @Override protected void m_8097_() { }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}

/*
 * A projectile with m_20242_(true) set in both constructors that steers toward wherever applyLook
 * last pointed it. On each server tick its speed rises by ACCEL up to MAX_SPEED, and the velocity
 * is blended toward the facing direction, so a turn bends the path over several ticks. Non-entity
 * hits detonate in m_6532_. Entity hits take 12 damage and then detonate in m_5790_. Running past
 * MAX_LIFETIME_TICKS also detonates. The owner UUID, FOV and age are kept in the save tag, so a
 * reloaded missile resumes its countdown.
 */
package com.weldaTo.compat.tvmissile;

import com.weldaTo.ModEntities;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class TvMissileEntity extends ThrowableItemProjectile {
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_FOV = "Fov";
    private static final String TAG_AGE = "AgeTicks";

    /**
     * This stays null for a missile built with the EntityType constructor until setOwner is called
     * or a tag containing Owner is loaded.
     */
    private UUID owner;
    /**
     * The default of 70 lies inside the 30..90 range that setMissileFov enforces.
     */
    private float fov = 70.0f;

    private int ageTicks = 0;
    /**
     * The tick check uses '>', so detonation happens on tick 201.
     */
    private static final int MAX_LIFETIME_TICKS = 200; // 10 sec

    private static final float MAX_SPEED = 2.5f;
    private static final float ACCEL = 0.08f;
    /**
     * This is the share of the gap between the current and desired velocity that is closed each
     * tick.
     */
    private static final float STEER_LERP = 0.18f; // higher = snappier
    private static final float TURN_PITCH_CLAMP = 80.0f;

    public TvMissileEntity(EntityType<? extends TvMissileEntity> type, Level level) {
        super((EntityType<? extends ThrowableItemProjectile>) type, level);
        this.m_20242_(true);
    }

    public TvMissileEntity(Level level, LivingEntity owner) {
        super((EntityType<? extends ThrowableItemProjectile>) ModEntities.TV_MISSILE_ENTITY.get(), owner, level);
        this.m_20242_(true);
        this.owner = owner.m_20148_();
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42398_;
    }

    public UUID getOwnerUuid() {
        return owner;
    }

    public void setOwner(ServerPlayer player) {
        this.owner = player.m_20148_();
    }

    public float getMissileFov() {
        return this.fov;
    }

    public void setMissileFov(float fov) {
        // Examples: 20 becomes 30, 100 becomes 90, and 60 is kept as is.
        this.fov = Math.max(30f, Math.min(90f, fov));
    }

    public void applyLook(float yaw, float pitch) {
        // Only pitch is limited. Yaw is passed through at any value.
        pitch = Math.max(-TURN_PITCH_CLAMP, Math.min(TURN_PITCH_CLAMP, pitch));
        this.m_146922_(yaw);
        this.m_146926_(pitch);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // A missile removed in the superclass tick (its hit has already detonated) does nothing more.
        if (this.m_213877_()) return;
        // Age counts on both sides, but only on ticks where the missile survives the superclass
        // tick.
        ageTicks++;

        if (!m_9236_().f_46443_) {
            Vec3 dir = this.m_20154_().m_82541_();
            Vec3 vel = this.m_20184_();

            double speed = vel.m_82553_();
            // With a speed of 0.5, the target is 0.58. At 2.45 the sum of 2.53 is capped at 2.5.
            double targetSpeed = Math.min(MAX_SPEED, speed + ACCEL);
            Vec3 desired = dir.m_82490_(targetSpeed);

            // Worked case: vel is (0.5, 0, 0) and desired is (0, 0, 0.58). That gives 0.82·vel +
            // 0.18·desired = (0.41, 0, 0.1044), so the missile turns gradually instead of
            // snapping.
            Vec3 blended = vel.m_82490_(1.0f - STEER_LERP).m_82549_(desired.m_82490_(STEER_LERP));
            this.m_20256_(blended);

            // One particle is emitted on every even age tick.
            if (this.m_9236_() instanceof ServerLevel sl && ageTicks % 2 == 0) {
                sl.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.02, 0.02, 0.02, 0.0);
            }

            // This runs a second hit check each tick, on top of the superclass, filtered by
            // m_5603_.
            HitResult hit = ProjectileUtil.m_278158_(this, e -> this.m_5603_(e));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                this.m_6532_(hit);
            }

            // detonate removes the missile, so on the next tick the early return after the
            // superclass tick stops all further work.
            if (ageTicks > MAX_LIFETIME_TICKS) {
                detonate();
            }
        }
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        super.m_6532_(hitResult);
        // Entity-type results do not detonate here. For entity hits, detonation is done in
        // m_5790_.
        if (!m_9236_().f_46443_ && hitResult.m_6662_() != HitResult.Type.ENTITY) detonate();
    }

    @Override
    protected void m_5790_(EntityHitResult hitResult) {
        super.m_5790_(hitResult);

        Entity e = hitResult.m_82443_();
        if (!m_9236_().f_46443_) {
            // direct impact = big damage
            e.m_6469_(this.m_269291_().m_269036_(this, this.m_19749_()), 12.0f);

            // also explode
            detonate();
        }
    }

    public void detonate() {
        // The client never explodes or removes the missile itself.
        if (m_9236_().f_46443_) return;

        // explosion
        m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3.5f, Level.ExplosionInteraction.TNT);

        this.m_146870_();
    }

    // ---------- Persistence ----------
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // A null owner writes no Owner key, and on load the owner field is then left unchanged.
        if (owner != null) tag.m_128362_(TAG_OWNER, owner);
        tag.m_128350_(TAG_FOV, fov);
        tag.m_128405_(TAG_AGE, ageTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(TAG_OWNER)) owner = tag.m_128342_(TAG_OWNER);
        // A stored FOV is read back without the 30..90 clamp.
        if (tag.m_128441_(TAG_FOV)) fov = tag.m_128457_(TAG_FOV);
        if (tag.m_128441_(TAG_AGE)) ageTicks = tag.m_128451_(TAG_AGE);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet is used so the client can create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

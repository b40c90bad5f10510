/*
 * An entity placed above a designator by snapToDesignator, holding its owner's UUID in synced
 * entity data and saving it under the Owner tag. Its flags and motion are reset in the
 * constructor, on every tick and on each snap, so it does not drift by itself. The overridden
 * checks return fixed answers.
 */
package com.weldaTo.compat.laserdesignator;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class LaserDesignatorGlareEntity extends Entity {
    /**
     * The owner id is synced to clients. An empty Optional means no owner, which getOwnerUuid
     * turns into null.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(LaserDesignatorGlareEntity.class, EntityDataSerializers.f_135041_);

    public LaserDesignatorGlareEntity(EntityType<? extends LaserDesignatorGlareEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.ofNullable(ownerUuid));
    }

    public UUID getOwnerUuid() {
        return this.f_19804_.m_135370_(OWNER_UUID).orElse(null);
    }

    /**
     * Does nothing for a null designator. Otherwise it repeats the tick-time resets and moves this
     * entity to the designator's x and z, 2.15 higher, copying the designator's two rotation
     * values.
     */
    public void snapToDesignator(Entity designator) {
        if (designator == null) return;
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
        this.m_7678_(designator.m_20185_(), designator.m_20186_() + 2.15D, designator.m_20189_(),
                designator.m_146908_(), designator.m_146909_());
        this.m_146867_();
    }

    /**
     * The parent tick runs first, then the flag and motion resets are reapplied, so anything the
     * parent tick changed is undone each tick.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // An owner is loaded only when the tag holds one under Owner; otherwise the synced value
        // keeps its empty default.
        if (tag != null && tag.m_128403_("Owner")) {
            setOwnerUuid(tag.m_128342_("Owner"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        UUID ownerUuid = getOwnerUuid();
        // Nothing is written when there is no owner, which matches the load side skipping a
        // missing key.
        if (tag != null && ownerUuid != null) {
            tag.m_128362_("Owner", ownerUuid);
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Returns true for every distance, so distance alone never rules this entity out.
     */
    @Override
    public boolean m_6783_(double distance) {
        return true;
    }

    /**
     * Uses Forge's entity spawning packet, so the entity is created on clients through Forge's
     * network hooks.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * A server-side camera entity that follows a guided ordnance entity, linked by an entity id held
 * in synced data. On each server tick it moves to a point just ahead of the ordnance's nose. It
 * removes itself once the ordnance is gone or is no longer a guided one. The ordnance's recorded
 * controller gets a positive answer from the per-player check, and the other players get the
 * superclass decision.
 */
package com.weldaTo.compat.tvmissile;

import com.weldaTo.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class TvMissileCameraEntity extends Entity {
    /**
     * Distance from the ordnance's position along the normalised look vector; a look of (0,0,1)
     * puts the camera 2.35 blocks further along z. The client placement code uses the same
     * constant.
     */
    public static final double NOSE_CAMERA_OFFSET = 2.35D;
    /**
     * Fixed vertical lift added on top of the look-scaled offset.
     */
    public static final double NOSE_CAMERA_Y_OFFSET = 0.07D;

    /**
     * Synced id of the followed ordnance; -1 means none, which is both the registered default and
     * the value used when a null missile is passed.
     */
    private static final EntityDataAccessor<Integer> MISSILE_ID =
        SynchedEntityData.m_135353_(TvMissileCameraEntity.class, EntityDataSerializers.f_135028_);

    public TvMissileCameraEntity(EntityType<? extends TvMissileCameraEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public TvMissileCameraEntity(Level level, Entity missile) {
        this(ModEntities.TV_MISSILE_CAMERA.get(), level);
        // Linking and snapping at construction places the camera at the nose before its first
        // tick, not at its default position.
        this.setLinkedMissileId(missile == null ? -1 : missile.m_19879_());
        if (missile != null) {
            this.snapToOrdnance(missile);
        }
    }

    public void setLinkedMissileId(int missileId) {
        this.f_19804_.m_135381_(MISSILE_ID, missileId);
    }

    public int getLinkedMissileId() {
        return this.f_19804_.m_135370_(MISSILE_ID);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(MISSILE_ID, -1);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19794_ = true;
        // Clients return here, so only the server moves or removes the camera.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Follow the linked ordnance on the server; remove the camera once it is gone
        Entity missile = this.getLinkedMissile();
        if (missile instanceof TvGuidedOrdnanceEntity && missile.m_6084_()) {
            snapToOrdnance(missile);
        } else {
            this.m_146870_();
        }
    }

    public Entity getLinkedMissile() {
        int id = this.getLinkedMissileId();
        // An id below zero short-circuits to null without a level lookup.
        return id >= 0 ? this.m_9236_().m_6815_(id) : null;
    }

    @Override
    public boolean m_6459_(ServerPlayer player) {
        Entity missile = this.getLinkedMissile();
        // A missing controller maps to false, so only the player whose UUID equals the
        // controller's reaches the early true.
        if (player != null
            && missile instanceof TvGuidedOrdnanceEntity tvOrdnance
            && tvOrdnance.getControllerUuid().map(player.m_20148_()::equals).orElse(false)) {
            return true;
        }
        return super.m_6459_(player);
    }

    public void snapToOrdnance(Entity missile) {
        if (missile == null) {
            return;
        }
        // Bombs use their rotation. Other ordnance prefers velocity, then the vector from
        // m_20154_, then rotation, and each fallback applies when the squared length is below
        // 1e-6.
        Vec3 look;
        if (missile instanceof TvOrdinanceBombEntity) {
            look = Vec3.m_82498_(missile.m_146909_(), missile.m_146908_());
        } else {
            look = missile.m_20184_();
            if (look.m_82556_() < 1.0E-6D) {
                look = missile.m_20154_();
            }
            if (look.m_82556_() < 1.0E-6D) {
                look = Vec3.m_82498_(missile.m_146909_(), missile.m_146908_());
            }
        }
        // Final guard so normalising never sees a zero vector; it defaults to +z.
        if (look.m_82556_() < 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.m_82541_();

        double offset = NOSE_CAMERA_OFFSET;
        // Example: ordnance at (10, 64, 10) moving along +z gives a camera at (10, 64.07, 12.35).
        this.m_6034_(
            missile.m_20185_() + look.f_82479_ * offset,
            missile.m_20186_() + NOSE_CAMERA_Y_OFFSET + look.f_82480_ * offset,
            missile.m_20189_() + look.f_82481_ * offset
        );
        this.m_146922_(missile.m_146908_());
        this.m_146926_(missile.m_146909_());
        // Writes the same yaw and pitch into the second pair of rotation fields, so both pairs
        // agree after every snap.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        // Entity ids are only valid for the running session, so a saved missile id is not restored.
        this.setLinkedMissileId(-1);
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        // The id written here is reset to -1 on read, so it only sits in the saved data.
        compound.m_128405_("MissileId", this.getLinkedMissileId());
    }

    @Override
    public boolean m_6000_(double x, double y, double z) {
        // Returns false for every x, y and z.
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets clients create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

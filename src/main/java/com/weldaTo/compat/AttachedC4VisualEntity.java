/*
 * Keeps a gravity-free, non-colliding entity attached to the front of a living target, shifted
 * sideways into one of three slots picked from a charge UUID. Each tick the server finds the
 * target by its saved UUID and republishes the target's network id in TARGET_ID, while the client
 * finds the target through that synced id; both then reposition through follow. Only the target
 * and charge UUIDs are saved, and the side slot is rebuilt from the charge UUID on load.
 */
package com.weldaTo.compat;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class AttachedC4VisualEntity extends Entity {
    /**
     * Network id of the target as clients see it; -1 until a target is assigned.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.m_135353_(AttachedC4VisualEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Side slot, -1, 0 or 1 once set through sideSlot; follow multiplies it by 0.16.
     */
    private static final EntityDataAccessor<Integer> SIDE_SLOT =
            SynchedEntityData.m_135353_(AttachedC4VisualEntity.class, EntityDataSerializers.f_135028_);

    private UUID targetUuid;
    private UUID chargeUuid;

    public AttachedC4VisualEntity(EntityType<? extends AttachedC4VisualEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Both synced values are set before the first follow call because follow reads SIDE_SLOT to
     * place the entity.
     */
    public AttachedC4VisualEntity(Level level, LivingEntity target, UUID chargeUuid) {
        this(C4Content.attachedC4VisualEntityType(), level);
        this.targetUuid = target.m_20148_();
        this.chargeUuid = chargeUuid;
        this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
        this.f_19804_.m_135381_(SIDE_SLOT, sideSlot(chargeUuid));
        follow(target);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(SIDE_SLOT, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        LivingEntity target = resolveTarget();
        if (target == null || !target.m_6084_()) {
            // Remove the orphaned visual on the server once it has existed for a while without a live target.
            if (!this.m_9236_().f_46443_ && this.f_19797_ > 100) {
                this.m_146870_();
            }
            return;
        }
        // TARGET_ID is not saved and starts at -1 after a load, so rewriting it here on each
        // server tick is what lets clients find the target again.
        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
        }
        follow(target);
    }

    private LivingEntity resolveTarget() {
        if (this.m_9236_().f_46443_) {
            Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_ID));
            return entity instanceof LivingEntity living ? living : null;
        }
        if (this.targetUuid != null && this.m_9236_() instanceof ServerLevel server) {
            Entity entity = server.m_8791_(this.targetUuid);
            return entity instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    /**
     * Moves half the target's width plus 0.035 along the body yaw, then 0.16 per slot at right
     * angles to it, at two thirds of the target's height. For yaw 0, width 0.6 and slot 1: forward
     * is (0, 1) and side is (-1, 0) in x/z, so the offset is x -0.16, z +0.335.
     */
    private void follow(LivingEntity target) {
        float yaw = target.f_20883_;
        double yaw_radians = Math.toRadians(yaw);
        double forward = target.m_20205_() * 0.5 + 0.035;
        double side = this.f_19804_.m_135370_(SIDE_SLOT) * 0.16;
        double forwardX = -Mth.m_14031_((float) yaw_radians);
        double forwardZ = Mth.m_14089_((float) yaw_radians);
        double sideX = -forwardZ;
        double sideZ = forwardX;
        this.m_6034_(
                target.m_20185_() + forwardX * forward + sideX * side,
                target.m_20186_() + target.m_20206_() * 0.66,
                target.m_20189_() + forwardZ * forward + sideZ * side);
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
    }

    public UUID getChargeUuid() {
        return this.chargeUuid;
    }

    /**
     * A null argument never matches, even when the stored charge UUID is also null.
     */
    public boolean represents(UUID chargeId) {
        return chargeId != null && chargeId.equals(this.chargeUuid);
    }

    /**
     * floorMod keeps the result in 0..2 even for negative hashes, so slots are always -1, 0 or 1;
     * a hash of -4 gives 2 and slot 1, and a null id gives slot -1.
     */
    private static int sideSlot(UUID chargeId) {
        return Math.floorMod(chargeId == null ? 0 : chargeId.hashCode(), 3) - 1;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Target")) {
            this.targetUuid = tag.m_128342_("Target");
        }
        if (tag.m_128403_("Charge")) {
            this.chargeUuid = tag.m_128342_("Charge");
            // SIDE_SLOT is not saved, so it is recomputed here from the loaded charge UUID.
            this.f_19804_.m_135381_(SIDE_SLOT, sideSlot(this.chargeUuid));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.targetUuid != null) {
            tag.m_128362_("Target", this.targetUuid);
        }
        if (this.chargeUuid != null) {
            tag.m_128362_("Charge", this.chargeUuid);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }
}

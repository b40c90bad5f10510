/*
 * Server entity for a remote camera that stores an anchor block position and an owner UUID and
 * saves both to NBT under AnchorPos (as a long) and Owner. applyViewAngles sets its rotation, and
 * several overrides return fixed values regardless of input.
 */
package com.weldaTo.compat.rscamera;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RsRemoteCameraEntity extends Entity {

    private BlockPos anchorPos = null;

    private UUID owner = null;

    public RsRemoteCameraEntity(EntityType<? extends RsRemoteCameraEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public void setAnchor(BlockPos pos) {
        this.anchorPos = (pos == null) ? null : pos.m_7949_();
    }

    public BlockPos getAnchor() {
        return anchorPos;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public UUID getOwner() {
        return owner;
    }

    /**
     * Writes the same yaw and pitch into f_19859_ and f_19860_ as through the setters, so both
     * pairs hold identical angles after the call.
     */
    public void applyViewAngles(float yawDeg, float pitchDeg) {
        this.m_146922_(yawDeg);
        this.m_146926_(pitchDeg);
        this.f_19859_ = yawDeg;
        this.f_19860_ = pitchDeg;
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Each key is read only when present, so a tag without it leaves that field unchanged.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag == null) return;
        if (tag.m_128441_("AnchorPos")) {
            anchorPos = BlockPos.m_122022_(tag.m_128454_("AnchorPos"));
        }
        if (tag.m_128403_("Owner")) {
            owner = tag.m_128342_("Owner");
        }
    }

    /**
     * Null fields are left out, so they stay null when loaded into a fresh entity.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        if (tag == null) return;
        if (anchorPos != null) {
            tag.m_128356_("AnchorPos", anchorPos.m_121878_());
        }
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
    }

    /**
     * Returns true for any distance.
     */
    @Override
    public boolean m_6783_(double distance) {
        return true;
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
     * Ignores the rotations, step count and teleport flag: the position is set at once, then
     * m_146867_ is called.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        this.m_6034_(x, y, z);
        this.m_146867_();
    }
}

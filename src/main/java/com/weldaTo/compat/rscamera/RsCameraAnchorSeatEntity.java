/*
 * Defines a seat entity that carries at most one passenger, placed exactly at the seat's own
 * coordinates. It tells Valkyrien Skies which ship manages that spot, and on the server it removes
 * itself after standing empty for a run of ticks.
 */
package com.weldaTo.compat.rscamera;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.valkyrienskies.core.api.ships.LoadedShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.entity.ShipMountedToData;
import org.valkyrienskies.mod.common.entity.ShipMountedToDataProvider;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

/**
 * Invisible, gravity-free seat entity that reports the ship managing its position
 * as the mount for its single passenger.
 */
public class RsCameraAnchorSeatEntity extends Entity implements ShipMountedToDataProvider {
    /**
     * Counts consecutive m_8119_ calls that found no passenger, and is reset to zero whenever a
     * passenger is present.
     */
    private int timeoutTicks = 0;

    public RsCameraAnchorSeatEntity(EntityType<? extends RsCameraAnchorSeatEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_8119_() {
        // Discard the seat once it has been without a passenger for a while.
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        if (this.m_20160_() && this.m_146895_() != null) {
            this.timeoutTicks = 0;
            return;
        }

        // Example: the counter reaches 101 on the 101st empty call in a row, and only then is
        // m_146870_ called; one call with a passenger in between starts the count over.
        this.timeoutTicks++;
        if (this.timeoutTicks > 100) {
            this.m_146870_();
        }
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Accepting a passenger only while the list is empty limits the seat to one rider.
        return this.m_20197_().isEmpty();
    }

    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunc) {
        // The passenger is moved to the seat's exact coordinates with no height offset.
        moveFunc.m_20372_(passenger, this.m_20185_(), this.m_20186_(), this.m_20189_());
    }

    @Override
    public ShipMountedToData provideShipMountedToData(Entity passenger, Float partialTick) {
        try {
            // Looks up the ship managing the seat's position; with no ship, or if the lookup
            // throws, null is returned and no ship mount is reported.
            LoadedShip ship = VSGameUtilsKt.getShipObjectManagingPos(this.m_9236_(), VectorConversionsMCKt.toJOML(this.m_20182_()));
            if (ship == null) return null;
            return new ShipMountedToData(ship, VectorConversionsMCKt.toJOML(this.m_20182_()));
        } catch (Throwable ignored) {
            return null;
        }
    }
}

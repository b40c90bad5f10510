/*
 * Stores the owner's UUID and the game time a placed charge was armed, saves both with the block,
 * and keeps the tracker in step with the block's life. initialize and onLoad register it when it
 * is in a server level and has a known owner, and removal unregisters it, so a block without an
 * owner is never tracked.
 */
package com.weldaTo.compat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class C4BlockEntity extends BlockEntity {
    private UUID owner;
    private long placedGameTime;

    public C4BlockEntity(BlockPos pos, BlockState state) {
        super(C4Content.c4BlockEntityType(), pos, state);
    }

    public void initialize(UUID owner, long placedGameTime) {
        this.owner = owner;
        this.placedGameTime = placedGameTime;
        // Marks the entity changed so the new owner and time are saved with the chunk.
        m_6596_();
        registerWithTracker();
    }

    public UUID getOwner() {
        return owner;
    }

    public long getPlacedGameTime() {
        return placedGameTime;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        registerWithTracker();
    }

    @Override
    public void m_7651_() {
        unregisterFromTracker();
        super.m_7651_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The owner is read only when the tag holds one; the placement time reads as 0 from data
        // that lacks it.
        if (tag.m_128403_("Owner")) {
            owner = tag.m_128342_("Owner");
        }
        placedGameTime = tag.m_128454_("PlacedGameTime");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        tag.m_128356_("PlacedGameTime", placedGameTime);
    }

    private void registerWithTracker() {
        if (f_58857_ instanceof ServerLevel serverLevel && owner != null) {
            C4Tracker.register(serverLevel, f_58858_, owner, placedGameTime);
        }
    }

    private void unregisterFromTracker() {
        if (f_58857_ instanceof ServerLevel serverLevel && owner != null) {
            C4Tracker.unregister(serverLevel, f_58858_, owner);
        }
    }
}

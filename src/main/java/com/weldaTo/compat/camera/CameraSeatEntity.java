/*
 * Provides a seat entity for one player that removes itself once it has no passenger and otherwise
 * zeroes its motion on each update. Passengers are accepted only when the seat is empty and the
 * candidate is a Player. The owner UUID is a plain field that round-trips through NBT under the
 * Owner key.
 */
package com.weldaTo.compat.camera;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** Invisible, non-colliding seat entity for a single player. */
public class CameraSeatEntity extends Entity {

    private static final String TAG_OWNER = "Owner";

    private UUID owner;

    public CameraSeatEntity(EntityType<? extends CameraSeatEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // no synced data
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_20145_() { return true; }

    @Override
    public boolean m_7337_(Entity other) { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    protected void m_5841_() { }

    @Override
    public boolean m_7310_(Entity passenger) { return this.m_20197_().isEmpty() && passenger instanceof Player; }

    @Override
    public double m_6048_() { return 0.0D; }

    @Override
    public boolean shouldRiderSit() { return true; }

    public void setOwner(ServerPlayer player) { this.owner = player.m_20148_(); }
    public UUID getOwner() { return owner; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs only when f_46443_ is false; a seat with no rider is removed on its first update,
        // so the player must be mounted before then.
        if (!this.m_9236_().f_46443_) {
            // Despawn once the rider is gone
            if (!this.m_20160_()) {
                this.m_146870_();
            } else {
                // Keep stationary
                this.m_20334_(0.0D, 0.0D, 0.0D);
            }
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing Owner key leaves the owner null, and m_7380_ then writes nothing back.
        if (tag.m_128403_(TAG_OWNER)) this.owner = tag.m_128342_(TAG_OWNER);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (owner != null) tag.m_128362_(TAG_OWNER, owner);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

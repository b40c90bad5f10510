/*
 * Defines a camera entity that can be parked on an anchor block and, while locked, takes a fixed
 * look direction from that block's facing. The lock flag, locked yaw and pitch, and the anchor
 * position live in synced entity data. The owner UUID and field of view are plain fields. All six
 * values are written to and read back from an NBT tag. Each m_8119_ call puts the entity back on
 * the anchor, converting through ValkyrienSkiesHelper when the valkyrienskies mod is loaded, and
 * recomputes the locked yaw, while applyLook and setCamFov are driven by the look and FOV packet
 * handlers in this package.
 */
package com.weldaTo.compat.camera;

import com.weldaTo.compat.ValkyrienSkiesHelper;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkHooks;

/** Invisible free-roam camera entity. */
public class CameraEntity extends Entity {

    private static final String TAG_OWNER = "Owner";
    private static final String TAG_FOV = "CamFov";

    /**
     * Stays null until setOwner runs; m_7380_ then writes no Owner key.
     */
    private UUID owner;
    /**
     * setCamFov keeps this within 30..90, but m_7378_ assigns a stored value directly.
     */
    private float camFov = 70f;

    // === Locked state (VS2-aware) ===
    private static final EntityDataAccessor<Boolean> DATA_LOCKED =
        SynchedEntityData.m_135353_(CameraEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Float> DATA_LOCKED_YAW =
        SynchedEntityData.m_135353_(CameraEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<Float> DATA_LOCKED_PITCH =
        SynchedEntityData.m_135353_(CameraEntity.class, EntityDataSerializers.f_135029_);

    // Store shipyard anchor as block pos long; MIN_VALUE means "no anchor"
    private static final EntityDataAccessor<Long> DATA_ANCHOR_POS =
        SynchedEntityData.m_135353_(CameraEntity.class, EntityDataSerializers.f_244073_);

    public CameraEntity(EntityType<? extends CameraEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        // Starting values: unlocked, zero angles, and the Long.MIN_VALUE sentinel so getAnchorPos
        // returns null until an anchor is set.
        this.f_19804_.m_135372_(DATA_LOCKED, false);
        this.f_19804_.m_135372_(DATA_LOCKED_YAW, 0f);
        this.f_19804_.m_135372_(DATA_LOCKED_PITCH, 0f);
        this.f_19804_.m_135372_(DATA_ANCHOR_POS, Long.MIN_VALUE);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Follow anchor (ship or world), updating locked yaw/pitch from shipyard-space orientation when locked
        BlockPos anchor = this.getAnchorPos();
        // With no anchor the entity keeps whatever position the move packets give it; with one,
        // the anchor overrides the position on every call.
        if (anchor != null) {
            // Position: shipyard -> world when VS2 present
            Vec3 shipyardCenter = Vec3.m_82512_(anchor);
            Vec3 worldCenter = shipyardCenter;
            // Without valkyrienskies loaded, the anchor centre is used as world coordinates
            // unchanged.
            if (ModList.get().isLoaded("valkyrienskies")) {
                worldCenter = ValkyrienSkiesHelper.toWorldCoordinates(this.m_9236_(), shipyardCenter);
            }
            this.m_6034_(worldCenter.f_82479_, worldCenter.f_82480_, worldCenter.f_82481_);

            // Orientation: derive base yaw from local facing and ship transform
            if (!this.m_9236_().f_46443_ && isLocked()) {
                BlockState st = this.m_9236_().m_8055_(anchor);
                Direction facing = Direction.NORTH;
                // Blocks without this facing property fall back to NORTH.
                if (st.m_61138_(BlockStateProperties.f_61374_)) {
                    facing = st.m_61143_(BlockStateProperties.f_61374_);
                }

                // Local facing vector -> world direction, then yaw from that vector
                Vec3 localFwd = new Vec3(facing.m_122429_(), 0, facing.m_122431_());
                Vec3 shipyardAhead = shipyardCenter.m_82549_(localFwd);
                Vec3 worldAhead = shipyardAhead;
                if (ModList.get().isLoaded("valkyrienskies")) {
                    worldAhead = ValkyrienSkiesHelper.toWorldCoordinates(this.m_9236_(), shipyardAhead);
                }
                Vec3 w = worldAhead.m_82546_(worldCenter);
                double dx = w.f_82479_;
                double dz = w.f_82481_;
                // If the mapped direction has almost no horizontal length (squared length below
                // 1e-6), the unmapped facing components are used so atan2 gets a usable input.
                if (dx*dx + dz*dz < 1.0e-6) { dx = facing.m_122429_(); dz = facing.m_122431_(); }

                // Yaw in degrees from atan2(-dx, dz): SOUTH (0,+1) gives 0, WEST (-1,0) gives 90,
                // EAST (+1,0) gives -90, NORTH (0,-1) gives ±180.
                float baseYaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
                float basePitch = 0f;
                this.f_19804_.m_135381_(DATA_LOCKED_YAW, baseYaw);
                this.f_19804_.m_135381_(DATA_LOCKED_PITCH, basePitch);
            }
        }
    }

    public void setOwner(ServerPlayer player) {
        this.owner = player.m_20148_();
    }

    public UUID getOwner() {
        return owner;
    }

    public float getCamFov() {
        return camFov;
    }

    public void setCamFov(float fov) {
        // Clamps to 30..90, so 120 becomes 90 and 10 becomes 30; the FOV packet handler drops
        // non-finite values before calling this.
        this.camFov = Math.max(30f, Math.min(90f, fov));
    }

    /** Server-side utility to apply new yaw/pitch (pitch clamped). */
    public void applyLook(float yaw, float pitch) {
        // Pitch is limited to ±60, so 75 becomes 60; yaw passes through as given, without
        // wrapping.
        pitch = Math.max(-60f, Math.min(60f, pitch));
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        // No interpolation here.
    }

    /** Lock state accessors. */
    public boolean isLocked() {
        return this.f_19804_.m_135370_(DATA_LOCKED);
    }

    public float getLockedYaw() {
        return this.f_19804_.m_135370_(DATA_LOCKED_YAW);
    }

    public float getLockedPitch() {
        return this.f_19804_.m_135370_(DATA_LOCKED_PITCH);
    }

    public void setAnchorPos(BlockPos pos) {
        // Null is stored as the Long.MIN_VALUE sentinel; any other position is packed into a long
        // that getAnchorPos unpacks.
        this.f_19804_.m_135381_(DATA_ANCHOR_POS, pos == null ? Long.MIN_VALUE : pos.m_121878_());
    }

    public BlockPos getAnchorPos() {
        long l = this.f_19804_.m_135370_(DATA_ANCHOR_POS);
        return l == Long.MIN_VALUE ? null : BlockPos.m_122022_(l);
    }

    public void setLocked(boolean locked, float yaw, float pitch) {
        // While locked with an anchor, m_8119_ writes yaw and pitch again whenever f_46443_ is
        // false, so these angles do not last there.
        this.f_19804_.m_135381_(DATA_LOCKED, locked);
        this.f_19804_.m_135381_(DATA_LOCKED_YAW, yaw);
        this.f_19804_.m_135381_(DATA_LOCKED_PITCH, pitch);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Each key is read only if present, so a tag missing a key leaves the current value.
        if (tag.m_128403_(TAG_OWNER)) {
            this.owner = tag.m_128342_(TAG_OWNER);
        }
        if (tag.m_128441_(TAG_FOV)) {
            this.camFov = tag.m_128457_(TAG_FOV);
        }

        // Locked/VS2 fields
        if (tag.m_128441_("Locked")) this.f_19804_.m_135381_(DATA_LOCKED, tag.m_128471_("Locked"));
        if (tag.m_128441_("LockedYaw")) this.f_19804_.m_135381_(DATA_LOCKED_YAW, tag.m_128457_("LockedYaw"));
        if (tag.m_128441_("LockedPitch")) this.f_19804_.m_135381_(DATA_LOCKED_PITCH, tag.m_128457_("LockedPitch"));
        // The raw long is restored, so a saved sentinel restores "no anchor".
        if (tag.m_128441_("AnchorPos")) this.f_19804_.m_135381_(DATA_ANCHOR_POS, tag.m_128454_("AnchorPos"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (owner != null) {
            tag.m_128362_(TAG_OWNER, owner);
        }
        // FOV is always written, but the owner only when set.
        tag.m_128350_(TAG_FOV, camFov);

        // Save VS2/locked fields
        tag.m_128379_("Locked", isLocked());
        tag.m_128350_("LockedYaw", getLockedYaw());
        tag.m_128350_("LockedPitch", getLockedPitch());
        // Saved as the raw long including the sentinel, which matches how m_7378_ reads it.
        tag.m_128356_("AnchorPos", this.f_19804_.m_135370_(DATA_ANCHOR_POS));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}

/*
 * Holds the state of one remote-camera block. That state is a HUD color and toggle, a mount mode,
 * a night-vision toggle, the UUIDs of a camera entity and a seat entity, an optional linked
 * control position, a laser frequency, and a five-slot upgrade inventory where each slot accepts
 * one fixed item. Plain setters store their value and call m_6596_, while upgrade-inventory
 * changes go through setChangedAndSync, which also calls m_7260_. Night vision stays on only while
 * slot 1 holds the photocell, and the inventory callback, the getter, the setter and the tag
 * reader each enforce this. m_183515_ and m_5995_ write the keys that m_142466_ reads back, and
 * m_7208_ opens an RsCameraUpgradeMenu over this block entity.
 */
package com.weldaTo.compat.rscamera;

import com.weldaTo.ModBlocks;
import com.weldaTo.ModItems;
import com.weldaTo.compat.laserdesignator.LaserFrequency;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class RsCameraBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Keys shared by the tag writers and the reader; renaming one makes m_142466_ miss values
     * written under the old key.
     */
    private static final String NBT_HUD_COLOR = "CameraHudColor";
    private static final String NBT_HUD_ENABLED = "CameraHudEnabled";
    private static final String NBT_MOUNT_MODE = "CameraMountMode";
    private static final String NBT_NIGHT_VISION = "CameraNightVision";
    private static final String NBT_CAM_ENTITY = "CameraEntityUUID";
    private static final String NBT_SEAT_ENTITY = "CameraSeatUUID";
    private static final String NBT_CTRL_X = "ControlX";
    private static final String NBT_CTRL_Y = "ControlY";
    private static final String NBT_CTRL_Z = "ControlZ";
    private static final String NBT_UPGRADES = "CameraUpgrades";
    private static final String NBT_LASER_FREQUENCY = "CameraLaserFrequencyHz";

    /**
     * Ids 0 to 2 are what mountModeId stores as a byte.
     */
    public enum CameraMountMode {
        TOP(0),
        FRONT(1),
        BOTTOM(2);

        public final int id;

        CameraMountMode(int id) {
            this.id = id;
        }

        /**
         * Cycles TOP, FRONT, BOTTOM and back to TOP, so three calls return to the starting mode.
         */
        public CameraMountMode next() {
            return switch (this) {
                case TOP -> FRONT;
                case FRONT -> BOTTOM;
                case BOTTOM -> TOP;
            };
        }

        /**
         * Any unknown id, for example 7 or -1, falls back to TOP, so a bad stored byte never
         * yields null.
         */
        public static CameraMountMode fromId(int id) {
            return switch (id) {
                case 1 -> FRONT;
                case 2 -> BOTTOM;
                default -> TOP;
            };
        }
    }

    /**
     * Packed ARGB with an alpha byte of 0xFF, so the default is fully opaque.
     */
    private int hudColor = 0xFF55FF55;
    private boolean hudEnabled = true;
    /**
     * Kept as a byte so it can go straight into the tag; getMountMode converts it back through
     * fromId.
     */
    private byte mountModeId = (byte) CameraMountMode.TOP.id;
    /**
     * Raw toggle only; isNightVisionEnabled also requires the photocell in slot 1.
     */
    private boolean nightVisionEnabled = false;
    /**
     * A null UUID means no entity is linked; the UUIDs are resolved to entities only when
     * getCameraEntity or getSeatEntity is called.
     */
    private UUID cameraEntityUuid = null;
    private UUID seatEntityUuid = null;
    private BlockPos linkedControlPos = null;
    /**
     * Default used when no frequency was saved; every read, write and load passes it through
     * LaserFrequency.sanitize.
     */
    private int laserFrequency = 100;

    /**
     * Slot indexes are fixed roles, zoom lens through steel housing as 0 to 4, and every
     * has*Upgrade method reads its own slot.
     */
    private final ItemStackHandler upgradeInventory = new ItemStackHandler(5) {
        @Override
        protected void onContentsChanged(int slot) {
            super.onContentsChanged(slot);
            // Clearing the toggle when the photocell leaves means that reinserting it does not
            // switch night vision back on by itself.
            if (!hasNightVisionUpgrade()) {
                nightVisionEnabled = false;
            }
            setChangedAndSync();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Each slot accepts only its single registered item, so a photocell offered to slot 0
            // is rejected.
            return switch (slot) {
                case 0 -> stack.m_150930_(ModItems.ZOOM_LENS_UPGRADE.get());
                case 1 -> stack.m_150930_(ModItems.NV_PHOTOCELL.get());
                case 2 -> stack.m_150930_(ModItems.LASER_DESIGNATOR.get());
                case 3 -> stack.m_150930_(ModItems.REMOTE_WEAPONS_COMPUTER.get());
                case 4 -> stack.m_150930_(ModItems.STEEL_HOUSING.get());
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            // One item per slot, which is why dropUpgrades extracts only one item from each slot.
            return 1;
        }
    };

    public RsCameraBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.RS_CAMERA_BE.get(), pos, state);
    }

    public ItemStackHandler getUpgradeInventory() {
        return upgradeInventory;
    }

    public boolean hasZoomUpgrade() {
        return upgradeInventory.getStackInSlot(0).m_150930_(ModItems.ZOOM_LENS_UPGRADE.get());
    }

    public boolean hasNightVisionUpgrade() {
        return upgradeInventory.getStackInSlot(1).m_150930_(ModItems.NV_PHOTOCELL.get());
    }

    public boolean hasLaserDesignatorUpgrade() {
        return upgradeInventory.getStackInSlot(2).m_150930_(ModItems.LASER_DESIGNATOR.get());
    }

    public boolean hasRemoteWeaponsComputerUpgrade() {
        return upgradeInventory.getStackInSlot(3).m_150930_(ModItems.REMOTE_WEAPONS_COMPUTER.get());
    }

    public boolean hasSteelHousingUpgrade() {
        return upgradeInventory.getStackInSlot(4).m_150930_(ModItems.STEEL_HOUSING.get());
    }

    /**
     * Checks only that each slot is non-empty, not which item it holds.
     */
    public boolean hasAllUpgrades() {
        for (int i = 0; i < upgradeInventory.getSlots(); i++) {
            if (upgradeInventory.getStackInSlot(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    public int getLaserFrequency() {
        // Sanitized on read as well as on write, so callers get a sanitized value whatever the
        // field holds.
        return LaserFrequency.sanitize(this.laserFrequency);
    }

    public void setLaserFrequency(int frequencyHz) {
        this.laserFrequency = LaserFrequency.sanitize(frequencyHz);
        this.m_6596_();
    }

    public int getHudColor() {
        return hudColor;
    }

    public boolean isHudEnabled() {
        return hudEnabled;
    }

    public void setHudColor(int argb) {
        // A color without alpha is treated as fully opaque
        if ((argb >>> 24) == 0) {
            // Example: 0x00FF0000 has a zero top byte and becomes 0xFFFF0000, so a fully
            // transparent color cannot be stored.
            argb = 0xFF000000 | (argb & 0x00FFFFFF);
        }
        this.hudColor = argb;
        // Calls only m_6596_; unlike setChangedAndSync it does not call m_7260_.
        m_6596_();
    }

    public void setHudEnabled(boolean enabled) {
        this.hudEnabled = enabled;
        m_6596_();
    }

    public CameraMountMode getMountMode() {
        return CameraMountMode.fromId(mountModeId);
    }

    public void setMountMode(CameraMountMode mode) {
        // A null mode is stored as TOP rather than rejected.
        if (mode == null) {
            mode = CameraMountMode.TOP;
        }
        this.mountModeId = (byte) mode.id;
        m_6596_();
    }

    public boolean isNightVisionEnabled() {
        return hasNightVisionUpgrade() && nightVisionEnabled;
    }

    public void setNightVisionEnabled(boolean enabled) {
        // Asking for true while slot 1 lacks the photocell stores false.
        this.nightVisionEnabled = enabled && hasNightVisionUpgrade();
        m_6596_();
    }

    @Nullable
    public BlockPos getLinkedControlPos() {
        return linkedControlPos;
    }

    public void setLinkedControlPos(@Nullable BlockPos pos) {
        // Null removes the link, and the tag writers then omit all three Control keys.
        this.linkedControlPos = pos;
        m_6596_();
    }

    @Nullable
    public RsRemoteCameraEntity getCameraEntity(ServerLevel sl) {
        // Returns null when sl is null, no UUID is stored, the entity is absent or of another
        // type, or the lookup throws.
        if (!(sl instanceof ServerLevel) || cameraEntityUuid == null) {
            return null;
        }

        try {
            Entity e = sl.m_8791_(cameraEntityUuid);
            return (e instanceof RsRemoteCameraEntity p) ? p : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    public RsCameraAnchorSeatEntity getSeatEntity(ServerLevel sl) {
        // Same null cases as getCameraEntity, applied to the seat UUID.
        if (!(sl instanceof ServerLevel) || seatEntityUuid == null) {
            return null;
        }

        try {
            Entity e = sl.m_8791_(seatEntityUuid);
            return (e instanceof RsCameraAnchorSeatEntity s) ? s : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Replaces both UUIDs together; passing null forgets an entity without removing it, which
     * discardOwnedEntities does.
     */
    public void setEntityUuids(@Nullable UUID camUuid, @Nullable UUID seatUuid) {
        this.cameraEntityUuid = camUuid;
        this.seatEntityUuid = seatUuid;
        m_6596_();
    }

    public void setChangedAndSync() {
        this.m_6596_();
        // The m_7260_ call, with flag 3, is skipped when f_58857_ is null or its f_46443_ flag is
        // true; m_6596_ runs in every case.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public void discardOwnedEntities(ServerLevel level) {
        if (level == null) {
            return;
        }

        // Each lookup has its own try, so a failure for the camera still lets the seat be handled.
        try {
            if (cameraEntityUuid != null) {
                Entity e = level.m_8791_(cameraEntityUuid);
                if (e != null) {
                    e.m_146870_();
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            if (seatEntityUuid != null) {
                Entity e = level.m_8791_(seatEntityUuid);
                if (e != null) {
                    e.m_146870_();
                }
            }
        } catch (Throwable ignored) {
        }

        // Both UUIDs are cleared even when no entity was found, so the getters return null
        // afterwards.
        cameraEntityUuid = null;
        seatEntityUuid = null;
        setChangedAndSync();
    }

    public void dropUpgrades() {
        // Does nothing when f_58857_ is null or its f_46443_ flag is true, so items are spawned
        // only in the other case.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }

        for (int i = 0; i < upgradeInventory.getSlots(); i++) {
            ItemStack stack = upgradeInventory.extractItem(i, 1, false);
            if (!stack.m_41619_()) {
                // Each extracted stack is spawned at this block's own integer coordinates.
                Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_(), stack);
            }
        }
        setChangedAndSync();
    }

    public void clearUpgradesWithoutDrop() {
        for (int i = 0; i < upgradeInventory.getSlots(); i++) {
            // Each setStackInSlot runs onContentsChanged, so the sync runs once for each slot and
            // once more below.
            upgradeInventory.setStackInSlot(i, ItemStack.f_41583_);
        }
        setChangedAndSync();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_(NBT_HUD_COLOR, hudColor);
        tag.m_128379_(NBT_HUD_ENABLED, hudEnabled);
        tag.m_128344_(NBT_MOUNT_MODE, mountModeId);
        tag.m_128379_(NBT_NIGHT_VISION, nightVisionEnabled);

        // UUIDs and the control position are written only when non-null; the reader treats a
        // missing key as null.
        if (cameraEntityUuid != null) {
            tag.m_128362_(NBT_CAM_ENTITY, cameraEntityUuid);
        }
        if (seatEntityUuid != null) {
            tag.m_128362_(NBT_SEAT_ENTITY, seatEntityUuid);
        }
        if (linkedControlPos != null) {
            tag.m_128405_(NBT_CTRL_X, linkedControlPos.m_123341_());
            tag.m_128405_(NBT_CTRL_Y, linkedControlPos.m_123342_());
            tag.m_128405_(NBT_CTRL_Z, linkedControlPos.m_123343_());
        }
        tag.m_128365_(NBT_UPGRADES, upgradeInventory.serializeNBT());
        // The frequency is written through the sanitizing getter.
        tag.m_128405_(NBT_LASER_FREQUENCY, getLaserFrequency());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        // Each value is read only when its key is present, so a tag without that key leaves the
        // current field value in place.
        if (tag.m_128441_(NBT_HUD_COLOR)) hudColor = tag.m_128451_(NBT_HUD_COLOR);
        if (tag.m_128441_(NBT_HUD_ENABLED)) hudEnabled = tag.m_128471_(NBT_HUD_ENABLED);
        if (tag.m_128441_(NBT_MOUNT_MODE)) mountModeId = tag.m_128445_(NBT_MOUNT_MODE);
        if (tag.m_128441_(NBT_NIGHT_VISION)) nightVisionEnabled = tag.m_128471_(NBT_NIGHT_VISION);

        // Unlike the values above, the UUIDs are always overwritten, and a missing key resets them
        // to null.
        cameraEntityUuid = tag.m_128403_(NBT_CAM_ENTITY) ? tag.m_128342_(NBT_CAM_ENTITY) : null;
        seatEntityUuid = tag.m_128403_(NBT_SEAT_ENTITY) ? tag.m_128342_(NBT_SEAT_ENTITY) : null;

        // All three coordinates are required; a tag with only ControlX and ControlY gives null.
        if (tag.m_128441_(NBT_CTRL_X) && tag.m_128441_(NBT_CTRL_Y) && tag.m_128441_(NBT_CTRL_Z)) {
            linkedControlPos = new BlockPos(tag.m_128451_(NBT_CTRL_X), tag.m_128451_(NBT_CTRL_Y), tag.m_128451_(NBT_CTRL_Z));
        } else {
            linkedControlPos = null;
        }
        if (tag.m_128441_(NBT_UPGRADES)) {
            CompoundTag upgrades = tag.m_128469_(NBT_UPGRADES).m_6426_();
            // Migration runs before deserializeNBT so that the handler receives a Size of 5.
            migrateLegacySixthUpgradeSlot(upgrades);
            upgradeInventory.deserializeNBT(upgrades);
            // If slot 4 does not hold the steel housing after loading, for example when an item
            // moved from old slot 5 is a different item, that item is removed rather than dropped.
            if (!hasSteelHousingUpgrade()) {
                upgradeInventory.setStackInSlot(4, ItemStack.f_41583_);
            }
        }
        // A missing key resets the frequency to 100 instead of keeping the current value.
        laserFrequency = tag.m_128441_(NBT_LASER_FREQUENCY)
                ? LaserFrequency.sanitize(tag.m_128451_(NBT_LASER_FREQUENCY))
                : 100;
        // Reapplies the night-vision rule after loading, since a saved true flag may come without
        // the photocell.
        if (!hasNightVisionUpgrade()) {
            nightVisionEnabled = false;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Writes the same keys as m_183515_, so a new key must be added to both methods.
        CompoundTag tag = super.m_5995_();
        tag.m_128405_(NBT_HUD_COLOR, hudColor);
        tag.m_128379_(NBT_HUD_ENABLED, hudEnabled);
        tag.m_128344_(NBT_MOUNT_MODE, mountModeId);
        tag.m_128379_(NBT_NIGHT_VISION, nightVisionEnabled);

        if (cameraEntityUuid != null) {
            tag.m_128362_(NBT_CAM_ENTITY, cameraEntityUuid);
        }
        if (seatEntityUuid != null) {
            tag.m_128362_(NBT_SEAT_ENTITY, seatEntityUuid);
        }
        if (linkedControlPos != null) {
            tag.m_128405_(NBT_CTRL_X, linkedControlPos.m_123341_());
            tag.m_128405_(NBT_CTRL_Y, linkedControlPos.m_123342_());
            tag.m_128405_(NBT_CTRL_Z, linkedControlPos.m_123343_());
        }

        tag.m_128365_(NBT_UPGRADES, upgradeInventory.serializeNBT());
        tag.m_128405_(NBT_LASER_FREQUENCY, getLaserFrequency());

        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Builds the packet from this block entity.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    // Older saves had six upgrade slots; move an item from slot 5 into slot 4 and shrink to five
    private static void migrateLegacySixthUpgradeSlot(CompoundTag upgrades) {
        // Returns when Size is 5 or less, or when there is no Items list; only six-slot tags are
        // changed.
        if (upgrades.m_128451_("Size") <= 5 || !upgrades.m_128441_("Items")) {
            return;
        }

        // Type 10 selects compound entries. Example: with Size 6 and an item at Slot 5, that item
        // is moved to Slot 4 and Size becomes 5.
        ListTag items = upgrades.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            if (item.m_128445_("Slot") == 5) {
                item.m_128344_("Slot", (byte) 4);
            }
        }
        upgrades.m_128405_("Size", 5);
    }

    @Override
    public Component m_5446_() {
        // Title given as a translation key.
        return Component.m_237115_("screen.wariumtactics.rs_camera_upgrades");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // The menu receives this block entity and works with its upgrade inventory.
        return new RsCameraUpgradeMenu(containerId, inventory, this);
    }
}

/*
 * Keeps a remote-sight camera block's linked control position, channel and weapon position as
 * doubles in the block entity's persistent data, and copies them into and out of the saved tag
 * under the key constants below. Saving always writes all seven keys, while loading copies back
 * only the keys present in the tag.
 */
package com.weldaTo.compat.camera;

import com.weldaTo.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RemoteSightCameraBlockEntity extends BlockEntity {
    /**
     * These keys hold the control position and the channel; the channel is stored as a double,
     * just like the coordinates.
     */
    public static final String KEY_CONTROL_X = "ControlX";
    public static final String KEY_CONTROL_Y = "ControlY";
    public static final String KEY_CONTROL_Z = "ControlZ";
    public static final String KEY_CHANNEL = "Channel";
    // Linked weapon position
    public static final String KEY_WEAPON_X = "WeaponX";
    public static final String KEY_WEAPON_Y = "WeaponY";
    public static final String KEY_WEAPON_Z = "WeaponZ";

    public RemoteSightCameraBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.REMOTE_SIGHT_CAMERA_BE.get(), pos, state);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        CompoundTag pd = this.getPersistentData();
        // A missing persistent value reads as 0.0, so a block that was never linked still saves
        // all seven keys, each with value 0.0.
        tag.m_128347_(KEY_CONTROL_X, pd.m_128459_(KEY_CONTROL_X));
        tag.m_128347_(KEY_CONTROL_Y, pd.m_128459_(KEY_CONTROL_Y));
        tag.m_128347_(KEY_CONTROL_Z, pd.m_128459_(KEY_CONTROL_Z));
        tag.m_128347_(KEY_CHANNEL, pd.m_128459_(KEY_CHANNEL));
        tag.m_128347_(KEY_WEAPON_X, pd.m_128459_(KEY_WEAPON_X));
        tag.m_128347_(KEY_WEAPON_Y, pd.m_128459_(KEY_WEAPON_Y));
        tag.m_128347_(KEY_WEAPON_Z, pd.m_128459_(KEY_WEAPON_Z));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        CompoundTag pd = this.getPersistentData();
        // Each key is copied only if the tag contains it, so a tag without a key leaves any value
        // already in persistent data untouched instead of zeroing it.
        if (tag.m_128441_(KEY_CONTROL_X)) pd.m_128347_(KEY_CONTROL_X, tag.m_128459_(KEY_CONTROL_X));
        if (tag.m_128441_(KEY_CONTROL_Y)) pd.m_128347_(KEY_CONTROL_Y, tag.m_128459_(KEY_CONTROL_Y));
        if (tag.m_128441_(KEY_CONTROL_Z)) pd.m_128347_(KEY_CONTROL_Z, tag.m_128459_(KEY_CONTROL_Z));
        if (tag.m_128441_(KEY_CHANNEL)) pd.m_128347_(KEY_CHANNEL, tag.m_128459_(KEY_CHANNEL));
        if (tag.m_128441_(KEY_WEAPON_X)) pd.m_128347_(KEY_WEAPON_X, tag.m_128459_(KEY_WEAPON_X));
        if (tag.m_128441_(KEY_WEAPON_Y)) pd.m_128347_(KEY_WEAPON_Y, tag.m_128459_(KEY_WEAPON_Y));
        if (tag.m_128441_(KEY_WEAPON_Z)) pd.m_128347_(KEY_WEAPON_Z, tag.m_128459_(KEY_WEAPON_Z));
    }
}

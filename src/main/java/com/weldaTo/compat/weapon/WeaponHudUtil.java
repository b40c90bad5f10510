/*
 * Static helpers for weapon channel values stored in NBT. Channels are clamped to 0..9, and the
 * trigger channel is read from the first of three accepted keys. A block entity's HUD channel tag
 * is kept equal to that trigger channel, and a tag can be matched against a control position
 * stored in any of three forms.
 */
package com.weldaTo.compat.weapon;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class WeaponHudUtil {
    public static final String TAG_TRIGGER_CHANNEL = "Channel";
    public static final String TAG_HUD_CHANNEL = "WeaponHudChannel";

    private WeaponHudUtil() {}

    /**
     * For example, -3 becomes 0 and 12 becomes 9.
     */
    public static int clampChannel(int ch) {
        if (ch < 0) return 0;
        if (ch > 9) return 9;
        return ch;
    }

    /**
     * Key order sets the priority: Channel wins over WeaponHudChannel, which wins over
     * WeaponChannel. With none of them present, the result is 0.
     */
    public static int readTriggerChannel(CompoundTag tag) {
        int ch = 0;
        if (tag.m_128441_(TAG_TRIGGER_CHANNEL)) {
            ch = safeInt(tag, TAG_TRIGGER_CHANNEL);
        } else if (tag.m_128441_(TAG_HUD_CHANNEL)) {
            ch = safeInt(tag, TAG_HUD_CHANNEL);
        } else if (tag.m_128441_("WeaponChannel")) {
            ch = safeInt(tag, "WeaponChannel");
        }
        return clampChannel(ch);
    }

    /**
     * When WeaponHudChannel is absent, Integer.MIN_VALUE never equals a clamped trigger, so the
     * tag is always written. A HUD value of 15 with no Channel key reads as trigger 9 and is
     * rewritten to 9. Returns true only when the tag was written and the block entity marked
     * changed.
     */
    public static boolean syncHudChannelToTrigger(BlockEntity be) {
        if (be == null) return false;

        CompoundTag tag = be.getPersistentData();
        int trigger = readTriggerChannel(tag);
        int hud = tag.m_128441_(TAG_HUD_CHANNEL) ? safeInt(tag, TAG_HUD_CHANNEL) : Integer.MIN_VALUE;

        if (hud != trigger) {
            tag.m_128405_(TAG_HUD_CHANNEL, trigger);
            be.m_6596_();
            return true;
        }

        return false;
    }

    /**
     * If a packed key is present, it decides the result even when it does not match. Separate
     * coordinates are floored, so 3.7 matches block x 3 and -0.5 matches -1.
     */
    public static boolean matchesControl(CompoundTag tag, BlockPos control) {
        if (tag.m_128441_("WeaponControlPos")) {
            return BlockPos.m_122022_(tag.m_128454_("WeaponControlPos")).equals(control);
        }
        if (tag.m_128441_("ControlPos")) {
            return BlockPos.m_122022_(tag.m_128454_("ControlPos")).equals(control);
        }
        if (tag.m_128441_("ControlX") && tag.m_128441_("ControlY") && tag.m_128441_("ControlZ")) {
            int cx = (int) Math.floor(tag.m_128459_("ControlX"));
            int cy = (int) Math.floor(tag.m_128459_("ControlY"));
            int cz = (int) Math.floor(tag.m_128459_("ControlZ"));
            return cx == control.m_123341_() && cy == control.m_123342_() && cz == control.m_123343_();
        }
        return false;
    }

    /**
     * Reads the value as a double and floors it. If that read throws, it reads an int, and if that
     * also throws it returns 0. A missing key gives 0.
     */
    private static int safeInt(CompoundTag tag, String key) {
        try {
            return tag.m_128441_(key) ? (int) Math.floor(tag.m_128459_(key)) : 0;
        } catch (Throwable ignored) {
        }
        try {
            return tag.m_128441_(key) ? tag.m_128451_(key) : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }
}

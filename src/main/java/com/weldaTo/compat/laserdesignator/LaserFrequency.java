/*
 * Stores the designator frequency as an int tag under NBT_KEY on an ItemStack; both reads and
 * writes go through sanitize, so the value stays in 1..MAX_HZ, and get falls back to DEFAULT_HZ
 * when no value is stored.
 */
package com.weldaTo.compat.laserdesignator;

import net.minecraft.world.item.ItemStack;

public final class LaserFrequency {
    public static final String NBT_KEY = "WT_LaserFrequencyHz";
    public static final int DEFAULT_HZ = 100;
    public static final int MAX_HZ = 999_999_999;

    private LaserFrequency() {}

    /**
     * Clamps into [1, MAX_HZ]. For example, 0 and -5 become 1, 2_000_000_000 becomes 999_999_999,
     * and 440 stays 440.
     */
    public static int sanitize(int frequency) {
        return Math.max(1, Math.min(MAX_HZ, frequency));
    }

    public static int get(ItemStack stack) {
        // Falls back to DEFAULT_HZ in four cases: a null stack, a stack failing m_41619_, a stack
        // without a tag, or a tag lacking NBT_KEY.
        if (stack == null || stack.m_41619_() || !stack.m_41782_() || !stack.m_41783_().m_128441_(NBT_KEY)) {
            return DEFAULT_HZ;
        }

        // Clamping again on read means a stored 0 still reports 1.
        return sanitize(stack.m_41783_().m_128451_(NBT_KEY));
    }

    public static void set(ItemStack stack, int frequency) {
        // Null stacks and stacks failing m_41619_ are left unchanged without any error.
        if (stack == null || stack.m_41619_()) {
            return;
        }

        stack.m_41784_().m_128405_(NBT_KEY, sanitize(frequency));
    }
}

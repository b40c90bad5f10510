/*
 * Holds one block position per thread. activate stores the m_7949_ form of the position, or clears
 * the slot when given null. isActive and getCorePos read that value until clear is called on the
 * same thread.
 */
package com.weldaTo.compat;

import net.minecraft.core.BlockPos;

public final class MineClusterLaunchContextHolder {
    private static final ThreadLocal<BlockPos> CORE_POS = new ThreadLocal<>();

    private MineClusterLaunchContextHolder() {
    }

    public static void clear() {
        CORE_POS.remove();
    }

    public static void activate(BlockPos corePos) {
        if (corePos == null) {
            CORE_POS.remove();
            return;
        }
        CORE_POS.set(corePos.m_7949_());
    }

    public static boolean isActive() {
        return CORE_POS.get() != null;
    }

    public static BlockPos getCorePos() {
        return CORE_POS.get();
    }
}

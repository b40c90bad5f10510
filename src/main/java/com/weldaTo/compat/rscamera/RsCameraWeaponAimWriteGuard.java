/*
 * Per-thread allow flag: enter sets it and returns the prior value, exit restores that value, and
 * isAllow reads it.
 */
package com.weldaTo.compat.rscamera;

public final class RsCameraWeaponAimWriteGuard {
    private static final ThreadLocal<Boolean> ALLOW = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private RsCameraWeaponAimWriteGuard() {}

    /**
     * Use as prev = enter(), then exit(prev) in a finally block, so nested sections restore the
     * outer state.
     */
    public static boolean enter() {
        boolean prev = Boolean.TRUE.equals(ALLOW.get());
        ALLOW.set(Boolean.TRUE);
        return prev;
    }

    public static void exit(boolean prev) {
        ALLOW.set(prev ? Boolean.TRUE : Boolean.FALSE);
    }

    public static boolean isAllow() {
        return Boolean.TRUE.equals(ALLOW.get());
    }
}

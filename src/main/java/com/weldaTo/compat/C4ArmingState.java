/*
 * Holds the client's copy of the arming indicator: whether arming is shown, plus a dot count kept
 * within 1–3 while active and 0 otherwise, both set through update.
 */
package com.weldaTo.compat;

public final class C4ArmingState {
    private static boolean arming;
    private static int dots;

    private C4ArmingState() {
    }

    public static boolean isArming() {
        return arming;
    }

    public static int getDots() {
        return dots;
    }

    public static void update(boolean active, int dotCount) {
        arming = active;
        dots = active ? Math.max(1, Math.min(3, dotCount)) : 0;
    }

    public static void clear() {
        update(false, 0);
    }
}

package com.weldaTo.compat.ks23;

/**
 * Simple per-thread render state for KS-23 rendering:
 * tracks whether we're currently rendering the first-person hand/gun vs third-person.
 */
public final class Ks23RenderState {
    private Ks23RenderState() {
    }

    /**
     * One value per thread, false by default, so rendering on other threads isn't affected.
     */
    private static final ThreadLocal<Boolean> FIRST_PERSON = ThreadLocal.withInitial(() -> Boolean.FALSE);

    public static void enter(boolean firstPerson) {
        FIRST_PERSON.set(firstPerson);
    }

    /**
     * Resets to false rather than restoring the earlier value, so enter/exit pairs must not be
     * nested.
     */
    public static void exit() {
        FIRST_PERSON.set(Boolean.FALSE);
    }

    public static boolean isFirstPerson() {
        return Boolean.TRUE.equals(FIRST_PERSON.get());
    }
}

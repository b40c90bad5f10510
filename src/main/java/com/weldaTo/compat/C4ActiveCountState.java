package com.weldaTo.compat;

/**
 * Client-side copy of the owner's currently-active placed C4 count for the HUD indicator,
 * updated from {@link C4ActiveCountS2CPacket} and clamped to 0..4.
 */
public final class C4ActiveCountState {
	private static int activeCount;

	private C4ActiveCountState() {
	}

	public static int getActiveCount() {
		return activeCount;
	}

	/**
	 * The clamp is repeated here so that callers other than the packet stay within 0..4.
	 */
	public static void update(int count) {
		activeCount = Math.max(0, Math.min(4, count));
	}
}

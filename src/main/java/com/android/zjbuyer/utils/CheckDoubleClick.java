/*
 * One static timestamp, shared by every screen, judges each tap against the one before it.
 */
package com.android.zjbuyer.utils;

import android.os.SystemClock;

/**
 * Taps that come too quickly after the last one are ignored.
 */
public class CheckDoubleClick {

	private static final long MIN_INTERVAL = 500;
	private static long lastClickTime = -MIN_INTERVAL;

	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = now - lastClickTime < MIN_INTERVAL;
		// Ignored taps move the mark too: taps at 1000, 1300 and 1700 ms give false, true, true.
		lastClickTime = now;
		return fast;
	}
}

package com.android.zjbuyer;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}

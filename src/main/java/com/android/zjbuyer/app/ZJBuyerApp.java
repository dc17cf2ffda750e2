/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it; getInstance returns null before then.
 */
package com.android.zjbuyer.app;

import android.app.Application;

public class ZJBuyerApp extends Application {

	private static ZJBuyerApp instance;

	public static ZJBuyerApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

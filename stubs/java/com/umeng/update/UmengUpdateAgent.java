// Stand-in for Umeng's update service (not served by any registry): it finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	/**
	 * Does nothing here, while Umeng's agent asks its server for a newer version and can prompt
	 * the user to install it.
	 */
	public static void update(Context context) {
	}
}

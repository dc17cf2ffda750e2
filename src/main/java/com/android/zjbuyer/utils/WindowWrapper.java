/*
 * Keeps one lazily created instance whose methods show toasts with a Context and duration supplied
 * by the caller, for example TIP_TIME for a long toast. The resource overload first resolves the
 * string through that Context.
 */
package com.android.zjbuyer.utils;

import android.content.Context;
import android.widget.Toast;

public class WindowWrapper {

	public static final String TAG = "WindowWrapper";

	public static final int TIP_TIME = Toast.LENGTH_LONG;
	
	private static WindowWrapper wrapper = null;

	public static WindowWrapper getInstance() {
		if (wrapper == null)
			wrapper = new WindowWrapper();
		return wrapper;
	}

	public void showText(Context context, String message, int length) {
		Toast toast = Toast.makeText(context, message, length);
		toast.show();
	}

	public void showText(Context context, int message_id, int length) {
		Toast toast = Toast.makeText(context, context.getString(message_id),
				length);
		toast.show();
	}
}

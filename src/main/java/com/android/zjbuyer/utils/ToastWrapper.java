/*
 * Shows short toasts against the ZJBuyerApp instance, so callers need no Context. The text
 * overload silently drops null or empty text; the resource-id overload always shows.
 */
package com.android.zjbuyer.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.zjbuyer.app.ZJBuyerApp;

public class ToastWrapper {

	public static void showText(String text) {
		if (!TextUtils.isEmpty(text)) {
			
			Toast toast = Toast.makeText(ZJBuyerApp.getInstance(), text,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public static void showText(int text_id) {
		
		Toast toast = Toast.makeText(ZJBuyerApp.getInstance(), text_id,
				Toast.LENGTH_SHORT);
		toast.show();
	}
}

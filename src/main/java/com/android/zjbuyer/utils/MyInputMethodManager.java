/*
 * Asks the input method service to show or hide the soft keyboard for a given view.
 */
package com.android.zjbuyer.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class MyInputMethodManager {

	private static final long SHOW_DELAY = 300;

	/**
	 * Called before the view is laid out, so the keyboard is asked for a little later.
	 */
	public static void showSoftInput(final Context context, final View view) {
		// The request runs 300 ms later; the runnable holds the context and the view until then.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, SHOW_DELAY);
	}

	public static void hideSoftInput(Context context, View view) {
		// A null context or view does nothing; otherwise the view's window token picks the window,
		// and flag 0 adds no conditions.
		if (context == null || view == null) return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

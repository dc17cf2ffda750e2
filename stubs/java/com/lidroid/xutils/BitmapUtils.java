// Stand-in for xUtils 2 (not served by any registry): loads a picture over HTTP off the main thread
// and sets it on the view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapSize;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	/**
	 * The max size, memory cache and disk cache settings are ignored in this stub, unlike xUtils,
	 * which scales and caches each picture.
	 */
	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	public <T extends View> void display(final T container, final String uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
					byte[] bytes = HttpUtils.readAll(conn.getInputStream());
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = bitmapConfig;
					final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					if (bitmap == null) return;
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							// A view that is not an ImageView gets nothing in this stub, whereas
							// xUtils sets the picture as that view's background.
							if (container instanceof ImageView) ((ImageView) container).setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					LogUtils.d("display failed: " + uri + " " + e);
				}
			}
		}, "xutils-bitmap").start();
	}
}

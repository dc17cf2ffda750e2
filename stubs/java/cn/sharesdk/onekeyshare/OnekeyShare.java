// Stand-in for ShareSDK's one-key share (not served by any registry): shows no edit screen and
// shares straight to the chosen platform.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private PlatformActionListener callback;

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setSilent(boolean silent) {
	}

	/**
	 * Shows no platform grid or edit screen in this stub, unlike ShareSDK; it shares straight to
	 * the set platform.
	 */
	public void show(Context context) {
		Platform plat = ShareSDK.getPlatform(platform);
		plat.setPlatformActionListener(callback);
		plat.share(params);
	}
}

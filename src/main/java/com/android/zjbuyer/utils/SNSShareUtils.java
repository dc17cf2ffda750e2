/*
 * Shows a share menu anchored to the bottom of the screen. When the user taps a service, it posts
 * the app's download page to that social service through ShareSDK and reports the result as a
 * toast. showShare must run first: it stores the Activity and builds the popup, and the popup's
 * icons route through itemsShareOnClick to one share method per service. Most routes build a
 * Platform.ShareParams webpage share and send it directly, with this object as the listener. The
 * Weibo route instead opens OnekeyShare's classic editor, with this object as the callback. Every
 * route attaches the same local icon file from getDefaultImagePath.
 */
package com.android.zjbuyer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qzone.QZone;

import com.android.zjbuyer.R;
import com.android.zjbuyer.widget.ShareSelectPopupWindow;

import java.util.HashMap;

public class SNSShareUtils implements PlatformActionListener {

	ShareSelectPopupWindow menuShareWindow;
	String title;
	String content;
	String imageUrl;
	/**
	 * Used as the link for the WeChat shares and as the title link for the QZone share; the email
	 * and Weibo routes carry no link.
	 */
	String webPageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.android.zjbuyer";
	
	private String id;
	private String type;

	/**
	 * Set by showShare before any share route can run, because those routes are reached only from
	 * the popup it creates. The result callbacks skip their toast while it is null.
	 */
	Activity context;

	/**
	 * Closes the menu first, then maps the tapped icon's view id to its share route. An id with no
	 * case only closes the menu.
	 */
	protected View.OnClickListener itemsShareOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuShareWindow.dismiss();
			switch (v.getId()) {
			case R.id.weibo_im:
				shareWeibo();
				break;
			case R.id.friend_im:
				shareFriend();
				break;
			case R.id.friends_im:
				shareFriends();
				break;
			case R.id.fav_im:
				shareWeiXinFav();
				break;
			case R.id.logo_qzone_im:
				shareQQzone();
				break;
			case R.id.logo_email_im:
				shareEmail();
				break;

			}

		}

	};

	public void showShare(Activity context) {
		this.context = context;
		menuShareWindow = new ShareSelectPopupWindow(context, itemsShareOnClick);
		menuShareWindow.showAtLocation(
				context.findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);

	}
	/**
	 * Stores only the title and the image URL. content always becomes the default slogan, and
	 * imagePath is not kept.
	 */
	public void setShareContentParams(String imagePath, String title, String imageUrl){
		this.title = title;
		this.content = getDefaultTitle();
	    this.imageUrl = imageUrl;
	}

	private void shareFriend() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// Falls back to the default slogan when title is null or empty. For example, if
		// setShareContentParams was never called, the null title yields the slogan.
		if (TextUtils.isEmpty(title))
			sp.setTitle(getDefaultTitle());
		else
			sp.setTitle(title);
		sp.setUrl(webPageUrl);
		sp.setImagePath(getDefaultImagePath(context));
		sp.setText(getDefaultTitle());
		Platform plat = ShareSDK.getPlatform("Wechat");
		plat.setPlatformActionListener(this);
		plat.share(sp);

	}

	private void shareFriends() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setImagePath(getDefaultImagePath(context));
		// Unlike the Wechat route, the title is passed as is, so it stays null if
		// setShareContentParams was never called.
		sp.setTitle(title);
		sp.setUrl(webPageUrl);

		Platform plat = ShareSDK.getPlatform("WechatMoments");
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	private void shareWeiXinFav() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		if (TextUtils.isEmpty(title))
			sp.setTitle(getDefaultTitle());
		else
			sp.setTitle(title);
		sp.setUrl(webPageUrl);
		sp.setText(getDefaultTitle());
		sp.setImagePath(getDefaultImagePath(context));

		Platform plat = ShareSDK.getPlatform("WechatFavorite");
		plat.setPlatformActionListener(this);
		plat.share(sp);

	}

	/**
	 * Opens the one-key editor with setSilent(false), so the user sees and can edit the text
	 * before it is sent. SSO is disabled for authorization on this route.
	 */
	private void shareWeibo() {
		OnekeyShare oks = new OnekeyShare();
		// imagePath是图片的本地路径
		oks.setImagePath(SNSShareUtils.getDefaultImagePath(context));// 确保SDcard下面存在此张图片
		oks.setText(getDefaultTitle());
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setPlatform("SinaWeibo");

		oks.disableSSOWhenAuthorize();

		// 回调函数，用于判断是否分享成功
		oks.setCallback(this);
		oks.setSilent(false);

		oks.show(context);
	}

	private void shareQQzone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setImagePath(getDefaultImagePath(context));
		sp.setTitle(title);
		// QZone receives the link through setTitleUrl rather than setUrl.
		sp.setTitleUrl(webPageUrl);
		sp.setText(getDefaultTitle());
		Platform plat = ShareSDK.getPlatform(QZone.NAME);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	private void shareEmail() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setImagePath(getDefaultImagePath(context));
		sp.setTitle(getDefaultTitle());
		String text = getDefaultTitle();
		sp.setText(text);
		Platform plat = ShareSDK.getPlatform(Email.NAME);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	private String getTitle(String type, String platform) {
		String title;
		if ("WechatMoments".equals(platform)) {
			title = "";
		} else if ("Wechat".equals(platform)) {
			title = "";
		} else if ("SinaWeibo".equals(platform)) {
			title = "";
		}else if ("WechatFavorite".equals(platform)) {
			title = "";
		} else if (QZone.NAME.equals(platform)) {
			title = getDefaultTitle();
		} else {
			title = getDefaultTitle();
		}
		return title;
	}

	/**
	 * On the first call, decodes the app icon and writes it to a fixed path on external storage.
	 * Every call returns that same path, so each share route attaches the same file, and later
	 * calls find the file and skip the decode.
	 */
	public static String getDefaultImagePath(Context context) {
		// 图片不存在时，把应用图标保存到sdcard
		if (!FileUtil
				.isFileExsit("/mnt/sdcard/zj/image/default_icon.png")) {
			FileUtil
					.saveImageToSdCard(
							BitmapFactory.decodeResource(context.getResources(),
									R.drawable.icon),
							"/mnt/sdcard/zj/image/", "default_icon.png");
		}
		return "/mnt/sdcard/zj/image/default_icon.png";
	}
	
	public String getShareWebUrl(String type, String id, String uid){
		String url = "";
		return url;
	}

	/**
	 * The same fixed text serves as the message body and as the title fallback for all share
	 * routes.
	 */
	public static String getDefaultTitle() {
		return "欢迎下载使用《优品商城》1.0体验版";
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Email shares show no toast. Any other platform posts the success message through
		// runOnUiThread, so the toast is shown on the main thread whichever thread the SDK calls
		// back on.
		if (!Email.NAME.equals(platform.getName())) {
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastWrapper.showText("分享成功");
					}
				});
			}
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable arg2) {
		// Uses the same email exclusion and UI-thread hop as onComplete, but shows the failure
		// message.
		if (!Email.NAME.equals(platform.getName())) {
			if (context != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastWrapper.showText("分享失败");
					}
				});
			}
		}
	}
}

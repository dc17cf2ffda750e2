// Stand-in for ShareSDK's one-key share (not served by any registry).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}

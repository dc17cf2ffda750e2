// Stand-in for ShareSDK's e-mail platform (not served by any registry).
package cn.sharesdk.system.email;

public class Email {
	public static final String NAME = "Email";
}

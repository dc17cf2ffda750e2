/*
 * Checks strings against fixed regular expressions; null always gives false.
 */
package com.android.zjbuyer.utils;

import java.util.regex.Pattern;

public class ValidateUtil {

	/**
	 * matches() needs the whole string to fit: "13900000021" passes, but a 10-digit number does
	 * not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern NUMBER = Pattern.compile("^\\d+$");
	/**
	 * Only ASCII letters and digits are allowed, so Chinese characters fail; an empty string fails
	 * every pattern here.
	 */
	private static final Pattern NUMBER_OR_LETTER = Pattern.compile("^[A-Za-z0-9]+$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 11 位、以 1 开头的手机号 */
	public static boolean isPhoneNumber(String value) {
		return value != null && PHONE.matcher(value).matches();
	}

	public static boolean isNumber(String value) {
		return value != null && NUMBER.matcher(value).matches();
	}

	public static boolean isNumberOrLetter(String value) {
		return value != null && NUMBER_OR_LETTER.matcher(value).matches();
	}

	public static boolean isEmail(String value) {
		return value != null && EMAIL.matcher(value).matches();
	}
}

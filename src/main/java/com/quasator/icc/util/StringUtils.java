package com.quasator.icc.util;

public class StringUtils {

	/**
	 * True for null, empty or whitespace only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	/**
	 * Text of at most length characters: longer text is cut there and ended with "...". Null gives
	 * "".
	 */
	public static String formatSolidLength(String str, int length) {
		if (str == null) {
			return "";
		}
		return str.length() > length ? str.substring(0, length) + "..." : str;
	}
}

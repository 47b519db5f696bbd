/*
 * Null-safe emptiness check and integer parsing with defaults.
 */
package com.galmelia.cs_home.util;

/**
 * 字符串判断与转换
 */
public class StringUtils {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 字符串转整数,失败时返回 defValue
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Surrounding spaces are trimmed; null, non-digits and values outside the int range
			// all end in defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数,null 或失败时返回 0
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		return toInt(obj.toString(), 0);
	}
}

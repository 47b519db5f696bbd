/*
 * Small string helpers: zero padding, plain substring replacement, stripping one enclosing
 * character, and hex text to UTF-8 text.
 */
package com.galmelia.cs_home.util;

import java.io.UnsupportedEncodingException;

/**
 * 字符串处理
 */
public class StringUtil {

	/**
	 * 左侧补零到 len 位,不截断,如 addzero(7, 2) 得 "07"
	 */
	public static String addzero(int value, int len) {
		// Padding goes before String.valueOf(value); a value already len or more characters long
		// comes back unchanged, e.g. addzero(123, 2) gives "123".
		StringBuilder s = new StringBuilder(String.valueOf(value));
		while (s.length() < len) {
			s.insert(0, '0');
		}
		return s.toString();
	}

	/**
	 * 替换全部 token(区分大小写)
	 */
	public static String replace(String src, String token, String value) {
		return src.replace(token, value);
	}

	/**
	 * 去掉首尾的字符 c,如 "\"a.jpg\"" 得 a.jpg
	 */
	public static String trimFirstAndLastChar(String str, char c) {
		// Each end is checked separately, so at most one character goes from each end, and a
		// one-character input equal to c becomes empty; null throws.
		if (str.length() > 0 && str.charAt(0) == c) {
			str = str.substring(1);
		}
		if (str.length() > 0 && str.charAt(str.length() - 1) == c) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * 十六进制字符串转为文本(UTF-8),如 "616263" 得 "abc"
	 */
	public static String hexStr2Str(String hex) {
		// Two hex digits per byte; an odd trailing digit is ignored, and a non-hex pair throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}

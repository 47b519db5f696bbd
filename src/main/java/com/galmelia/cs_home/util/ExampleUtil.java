/*
 * Checks push tag or alias strings against one whitelist pattern; null, the empty string and
 * anything with a character outside the class, such as a space, fail.
 */
package com.galmelia.cs_home.util;

import java.util.regex.Pattern;

/**
 * 推送标签/别名校验
 */
public class ExampleUtil {

	// 有效的标签/别名:字母、数字、汉字以及 _!@#$&*+=.|
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}
}

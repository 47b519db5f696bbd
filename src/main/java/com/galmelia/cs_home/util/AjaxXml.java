/*
 * Reformats a date string by collapsing repeated pattern letters, then hands the work to
 * DateUtil.ParseTime.
 */
package com.galmelia.cs_home.util;

/**
 * 日期格式化
 */
public class AjaxXml {

	/**
	 * 按格式输出日期,如 Get_Date("2014-03-21", "MM/DD") 得 "03/21"。
	 * 格式中连写的 Y M D h m s 按一位交给 DateUtil.ParseTime(它逐字替换)。
	 */
	public static String Get_Date(String date, String pattern) {
		return new DateUtil().ParseTime(date, pattern.replaceAll("([YMDhms])\\1+", "$1"));
	}
}

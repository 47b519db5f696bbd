package com.galmelia.cs_home.constant;

/**
 * 应用常量
 */
public class AppConstant {
	/** 应用数据根目录(cshome.db、mylocal.db、报警图片均在此目录下),以 "/" 结尾 */
	public static String APP_ROOT = "/data/data/com.galmelia.cs_home/";
}

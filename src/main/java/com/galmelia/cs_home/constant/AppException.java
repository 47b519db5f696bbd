/*
 * Checked exception that only wraps another exception as its cause; the xml factory is the only
 * way to create one.
 */
package com.galmelia.cs_home.constant;

/**
 * 应用异常:包装原始异常
 */
@SuppressWarnings("serial")
public class AppException extends Exception {

	private AppException(Exception e) {
		super(e);
	}

	/** XML 解析异常 */
	public static AppException xml(Exception e) {
		return new AppException(e);
	}
}

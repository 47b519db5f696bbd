/*
 * Catches uncaught exceptions for the whole process. getInstance hands out one shared handler, and
 * init installs it as the default handler after saving the previous one. On each crash the handler
 * logs the error and appends a timestamp, the thread name and the stack trace to crash.log under
 * AppConstant.APP_ROOT. It then passes the crash to the saved handler, so normal termination still
 * happens.
 */
package com.galmelia.cs_home.constant;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理:记录到 APP_ROOT 下的 crash.log 和日志,再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	// 系统默认的异常处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public synchronized static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化:注册为默认的未捕获异常处理器
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping this when the handler is already installed stops mDefaultHandler from pointing
		// at this object, which would make uncaughtException call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// 记录到文件
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(AppConstant.APP_ROOT + "crash.log", true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ " " + thread.getName());
			ex.printStackTrace(pw);
		} catch (Exception e) {
			Log.e(TAG, "crash.log", e);
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
		// If there was no earlier default handler, this method returns after writing the log.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

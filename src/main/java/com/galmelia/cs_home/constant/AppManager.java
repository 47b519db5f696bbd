/*
 * Keeps every registered activity in one static stack, so the app can find the newest screen or
 * finish all of them at once. Activities add themselves on create and remove themselves on
 * destroy. AppExit copies and clears the stack under its lock, then finishes each copied activity
 * and also the passed context if that is an activity.
 */
package com.galmelia.cs_home.constant;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理类:用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public synchronized static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 获取当前Activity(堆栈中最后一个压入的),堆栈为空时返回 null
	 */
	public Activity currentActivity() {
		synchronized (activityStack) {
			if (activityStack.isEmpty()) {
				return null;
			}
			return activityStack.lastElement();
		}
	}

	/**
	 * 结束指定的Activity并移出堆栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Activities are matched by identity, and removing an activity that is not in the
			// stack changes nothing.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序:结束所有Activity(进程不结束)
	 */
	public void AppExit(Context context) {
		Activity[] activities;
		synchronized (activityStack) {
			activities = activityStack.toArray(new Activity[0]);
			activityStack.clear();
		}
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// The caller's own activity is finished even if it was never registered.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}
}

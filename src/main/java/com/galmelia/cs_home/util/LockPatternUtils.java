/*
 * Stores one gesture pattern in private preferences and compares later gestures with it by their
 * encoded string. Saving replaces the previous pattern, and after clearing every check fails.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 手势密码的保存与校验。手势以格子序号(行*3+列)串存于配置文件 lockpattern
 */
public class LockPatternUtils {

	private static final String KEY_PATTERN = "lock_pattern";
	private Context mContext;

	public LockPatternUtils(Context context) {
		mContext = context;
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences("lockpattern", Context.MODE_PRIVATE);
	}

	/**
	 * Each cell becomes one digit from 0 to 8, so a path down the left column and then right,
	 * (0,0),(1,0),(2,0),(2,1), encodes as "0367"; an empty list encodes as "".
	 */
	private static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	/**
	 * 保存手势密码
	 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit finishes the write before returning.
		getPreferences().edit().putString(KEY_PATTERN, patternToString(pattern)).commit();
	}

	/**
	 * 手势是否与保存的一致(未保存时为 false)
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = getPreferences().getString(KEY_PATTERN, null);
		return saved != null && saved.equals(patternToString(pattern));
	}

	/**
	 * 清除保存的手势密码
	 */
	public void clearLock() {
		getPreferences().edit().remove(KEY_PATTERN).commit();
	}
}

/*
 * Base activity that registers every screen with the shared AppManager when it is created and
 * removes it when it is destroyed. It also offers helpers for a short toast and for a string
 * lookup by resource id.
 */
package com.galmelia.cs_home;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.galmelia.cs_home.constant.AppManager;

/**
 * 最底层的 Activity：提示、取字符串，并把每个界面登记到 AppManager。
 * 不设置界面内容和窗口特性（LoginActivity 在 super.onCreate 之前设置窗口格式）。
 */
public class BaseActivityTwo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 与 onDestroy 中的 finishActivity 成对
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 显示提示
	 * @param resId 字符串资源ID
	 */
	public void showMsg(int resId) {
		// Shows a short toast on this activity; resId must name a string resource.
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public String getMyString(int resId) {
		return getResources().getString(resId);
	}
}

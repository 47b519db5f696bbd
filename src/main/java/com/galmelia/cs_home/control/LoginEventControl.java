/*
 * Connects the JNMLib cloud login to the rest of the app. userTextPswLogin registers this object
 * as the library's event listener before it logs in, so later callbacks arrive in onEvent. onEvent
 * rebuilds the shared Constants.DEV_INFOS on 301 and updates online flags on 400/401. It then
 * rebroadcasts every event inside the app package, even when the JSON failed to parse. loadDevList
 * reconciles the cloud list with the local database and saves the result in TApplication.config.
 */
package com.galmelia.cs_home.control;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.JNMLib.JNMLib_JNI;
import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;
import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.database.DatabaseHelper;
import com.galmelia.cs_home.model.DeviceInfo;
import com.galmelia.cs_home.util.MyUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头云登录控制：通过 JNMLib 登录，并把库的回调转成 Constants.DEV_INFOS、保存的 "probe_data_jxj"
 * 和 "ACTION_NAME" 广播（eventType 1 登录成功，2 登录失败，301 设备列表，400/401 设备上线/下线，
 * 502 参数应答，"data" 为库给的 JSON）。
 */
public class LoginEventControl implements JNMLib_JNI.EventListener {

	private static final String TAG = "LoginEventControl";

	private Activity mActivity;

	public LoginEventControl(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 用户名密码登录，在工作线程中调用
	 */
	public int userTextPswLogin(String host, int port, String user, String psw, boolean isLocal) {
		// The listener is set before the login call, so onEvent is in place when the library
		// starts reporting events.
		JNMLib_JNI.setEventListener(this);
		int ret = JNMLib_JNI.NML_N_Login(host, port, user, psw);
		Log.d("path", TAG + " login >>> " + ret);
		// Only a return of 0 counts as success. Any other code shows the failure toast on the UI
		// thread, because this method runs off it, and broadcasts eventType 2.
		if (ret == 0) {
			sendEvent(1, null);
		} else {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					MyUtil.commonToast(mActivity, R.string.loginFailed);
				}
			});
			sendEvent(2, null);
		}
		return ret;
	}

	@Override
	public void onEvent(int eventType, String json) {
		try {
			if (eventType == 301) {
				loadDevList(new JSONArray(json));
			} else if (eventType == 400 || eventType == 401) {
				String devId = new JSONObject(json).getString("devID");
				// Matches on getId, which loadDevList sets to the cloud devID. 400 marks the
				// device online (1) and 401 marks it offline (0).
				for (DeviceInfo devInfo : Constants.DEV_INFOS) {
					if (devId.equals(devInfo.getId())) {
						devInfo.setIsLogin(eventType == 400 ? 1 : 0);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs after the try block, so listeners still get the raw JSON even when parsing
		// threw.
		sendEvent(eventType, json);
	}

	/**
	 * 云端设备列表：与本地数据库同步（设备ID存在 D_DEV_GUID），放入 Constants.DEV_INFOS 并保存
	 */
	private void loadDevList(JSONArray array) throws JSONException {
		DatabaseHelper dbHelper = new DatabaseHelper(mActivity);
		List<DeviceInfo> rows = dbHelper.getLocalDevInfoList();
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String id = obj.getString("devID");
			String name = obj.getString("devName");
			DeviceInfo dev = null;
			// Linear search with no break, so if the database holds duplicate GUIDs the last
			// matching row wins.
			for (DeviceInfo row : rows) {
				if (id.equals(row.getDevGuid())) {
					dev = row;
				}
			}
			if (dev == null) {
				dev = new DeviceInfo();
				dev.setDevGuid(id);
				dev.setDeviceName(name);
				// A new cloud device is inserted with chnNum channels, defaulting to 1. Its local
				// id is the value returned by addDeviceInfo.
				dev.setSubChn(obj.optInt("chnNum", 1));
				dev.setLocalId(dbHelper.addDeviceInfo(dev));
			} else if (!name.equals(dev.getDeviceName())) {
				dev.setDeviceName(name);
				dbHelper.updateDeviceInfo(dev, String.valueOf(dev.getLocalId()));
			}
			// Removing each matched row leaves rows holding only local devices that are missing
			// from the cloud list, and the loop below deletes them. Example: local GUIDs A,B and
			// cloud A,C gives A kept, C inserted and B deleted.
			rows.remove(dev);
			dev.setId(id);
			list.add(dev);
		}
		// 云端已没有的设备从本地删除
		for (DeviceInfo row : rows) {
			dbHelper.deleteDeviceInfo(String.valueOf(row.getLocalId()));
		}
		// The whole list is replaced, so devices missing from the cloud reply disappear from
		// DEV_INFOS as well.
		Constants.DEV_INFOS = list;
		TApplication.config.edit().putString("probe_data_jxj", new Gson().toJson(list)).commit();
	}

	private void sendEvent(int eventType, String data) {
		Intent intent = new Intent("ACTION_NAME");
		intent.putExtra("eventType", eventType);
		if (data != null) {
			intent.putExtra("data", data);
		}
		intent.setPackage(mActivity.getPackageName());
		mActivity.sendBroadcast(intent);
	}
}

/*
 * Helpers for the camera pages: a network check through the shared NetManager, a short toast, a
 * JSON builder for one device's local-list edit, and a reload of the static device cache from the
 * database that keeps each device's known login state.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.widget.Toast;

import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.database.DatabaseHelper;
import com.galmelia.cs_home.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 摄像头页面用的工具方法
 */
public class MyUtil {

	/**
	 * 网络是否连接
	 */
	public static boolean isNetWorkConnect(Context context) {
		// Depends on NetManager.init having been given a context first.
		return NetManager.instance().isNetworkConnected();
	}

	public static void commonToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 本地设备列表的编辑参数(交给 JNMLib_JNI.NML_N_EditLocalDevList):
	 * {"op":操作(3 删除), "localId", "id", "deviceName", "devGuid", "devIp", "devCmdPort",
	 * "subChn", "devConnType", "netPro", "devDataPro", "devUser", "devPsw"}
	 */
	public static String getDevInfoByJson(DeviceInfo devInfo, int op) {
		// On a JSONException, the keys already put are kept and the partial object is still
		// returned as text.
		JSONObject obj = new JSONObject();
		try {
			obj.put("op", op);
			obj.put("localId", devInfo.getLocalId());
			obj.put("id", devInfo.getId());
			obj.put("deviceName", devInfo.getDeviceName());
			obj.put("devGuid", devInfo.getDevGuid());
			obj.put("devIp", devInfo.getDevIp());
			obj.put("devCmdPort", devInfo.getDevCmdPort());
			obj.put("subChn", devInfo.getSubChn());
			obj.put("devConnType", devInfo.getDevConnType());
			obj.put("netPro", devInfo.getNetPro());
			obj.put("devDataPro", devInfo.getDevDataPro());
			obj.put("devUser", devInfo.getDevUser());
			obj.put("devPsw", devInfo.getDevPsw());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 以本地数据库的设备重建缓存列表 Constants.DEV_INFOS(库中设备ID存于 GUID),
	 * 原列表中同一本地ID的设备的在线状态保留
	 */
	public static void loadDeviceInfoList(DatabaseHelper dbHelper) {
		List<DeviceInfo> list = dbHelper.getLocalDevInfoList();
		// Each device from the database takes its ID from its GUID, then inherits the login state
		// of any cached device with the same local ID; when several cached entries match, the last
		// one wins. Devices without a match keep the login state they were loaded with.
		for (DeviceInfo dev : list) {
			dev.setId(dev.getDevGuid());
			for (DeviceInfo old : Constants.DEV_INFOS) {
				if (old.getLocalId() == dev.getLocalId()) {
					dev.setIsLogin(old.getIsLogin());
				}
			}
		}
		// The static field is replaced by the new list rather than updated, so code holding the
		// previous list object keeps seeing the old entries.
		Constants.DEV_INFOS = list;
	}
}

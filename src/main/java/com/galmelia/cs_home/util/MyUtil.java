package com.galmelia.cs_home.util;

import android.content.Context;
import android.widget.Toast;

import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.database.DatabaseHelper;
import com.galmelia.cs_home.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头页面用的工具方法
 */
public class MyUtil {

	/**
	 * 网络是否连接
	 */
	public static boolean isNetWorkConnect(Context context) {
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
	 * 以本地数据库的设备刷新缓存列表 Constants.DEV_INFOS:已在列表中的设备(按本地ID)保留原对象及其状态,
	 * 其余按库中数据加入(库中设备ID存于 GUID)
	 */
	public static void loadDeviceInfoList(DatabaseHelper dbHelper) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		for (DeviceInfo row : dbHelper.getLocalDevInfoList()) {
			DeviceInfo dev = row;
			dev.setId(row.getDevGuid());
			for (DeviceInfo old : Constants.DEV_INFOS) {
				if (old.getLocalId() == row.getLocalId()) {
					dev = old;
				}
			}
			list.add(dev);
		}
		Constants.DEV_INFOS = list;
	}
}

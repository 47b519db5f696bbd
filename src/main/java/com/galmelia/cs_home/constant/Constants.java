package com.galmelia.cs_home.constant;

import android.os.Environment;

import com.galmelia.cs_home.model.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头相关常量与共享数据
 */
public class Constants {
	/** SD卡上的截图根目录(其下为 camera_<设备名>/),以 "/" 结尾 */
	public static String SDCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "cs_home" + File.separator;
	/** 摄像头设备列表文件路径 */
	public static String DEVICELIST_PATH = AppConstant.APP_ROOT + "devlist";
	/** 当前摄像头设备列表 */
	public static List<DeviceInfo> DEV_INFOS = new ArrayList<DeviceInfo>();
}

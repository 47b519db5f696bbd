/*
 * Fetches weather on a new thread and reports only through Handler messages, so the caller handles
 * results on the handler's own thread. 1003 is always sent first, then exactly one of 1000 or
 * 1002.
 */
package com.galmelia.cs_home.util;

import android.os.Handler;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 天气:在子线程取 URLs.HOST_TIANQI?cityname=<城市>,
 * 成功时发 1000(obj 为 result.data 的 JSON 文本:realtime、life、pm25),失败时发 1002
 */
public class WeatherUtil {

	/**
	 * @param userRefresh 是否由用户点击刷新发起(取法相同)
	 */
	public static void getWeather(final Handler handler, boolean userRefresh) {
		// 取数据期间:天气未显示时先显示默认横幅
		handler.sendEmptyMessage(1003);
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("cityname", TApplication.instance.getString(R.string.main_weather_city));
				String str = ApiClient.getUrl(TApplication.instance, URLs.HOST_TIANQI, params);
				try {
					JSONObject json = new JSONObject(str);
					// A nonzero error_code, a missing result or data object, or text that isn't
					// JSON all fall through to 1002.
					if (json.getInt("error_code") == 0) {
						String data = json.getJSONObject("result").getJSONObject("data").toString();
						handler.sendMessage(handler.obtainMessage(1000, data));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1002);
			}
		}.start();
	}
}

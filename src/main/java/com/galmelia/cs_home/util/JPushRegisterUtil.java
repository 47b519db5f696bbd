/*
 * Registers this phone with JPush: the alias is the logged-in user name or the preset userId, and
 * the tags are that alias plus the probe device IDs stored as "probe_data" JSON. When a
 * registration ID is stored, it also reports the device IDs with that ID to the video API.
 * startRegister builds the tag string and starts foreachUserNotice, which repeats about every
 * three minutes. On Wi-Fi, each round initialises JPush and posts the tag string to mHandler,
 * which splits it and calls setAliasAndTags with mAliasCallback. Both handlers use the no-argument
 * Handler constructor, so the object must be created, and startRegister called, on a thread with a
 * Looper.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmelia.cs_home.TApplication;
import com.galmelia.cs_home.model.ProbeModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JPushRegisterUtil {
	private static final int WIFI = 1;
	private static final int CMWAP = 2;
	private static final int CMNET = 3;
	/**
	 * MSG_ALIAS_STRING carries a comma-separated String, while MSG_ALIAS_SET carries a ready Set
	 * of tags.
	 */
	private static final int MSG_ALIAS_STRING = 1001;
	private static final int MSG_ALIAS_SET = 1002;
	/**
	 * Holds ",id1,id2" after setTags and "user,id1,id2" after startRegister.
	 */
	public String mTagAndAlias = "";
	public String userId = "s0f0s0";
	public List<ProbeModel> list = new ArrayList<>();
	private Context mContext;
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:

				String logs = "Set tag and alias success";
				System.out.println(logs);
				break;

			case 6002:
			case 6011:

				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				System.out.println(logs);
				// Resends the same tags as MSG_ALIAS_SET after 60000 ms; the alias is read again
				// from userId at that time.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ALIAS_SET, tags), 1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				System.out.println(logs);
			}

		}
	};
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Set<String> tags = new LinkedHashSet<String>();
			switch (msg.what) {
			case MSG_ALIAS_STRING:
				String[] sArray = ((String) msg.obj).split(",");
				for (String sTagItme : sArray) {
					// A single invalid item drops the whole request, and nothing is registered in
					// that round.
					if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
						return;
					}
					tags.add(sTagItme);
				}
				break;
			case MSG_ALIAS_SET:
				tags = (Set<String>) msg.obj;
				break;
			default:
				System.out.println("Unhandled msg - " + msg.what);
				return;
			}

			// The alias is userId's value at the moment the message is handled.
			JPushInterface.setAliasAndTags(mContext.getApplicationContext(), userId, tags, mAliasCallback);
		}
	};

	public JPushRegisterUtil(Context c) {
		mContext = c;
	}

	public void startRegister() {
		String registrationId = TApplication.config.getString("registrationID", "");
		Log.i("path", "registrationId : "+registrationId);
		SharedPreferences loginInfo = mContext.getSharedPreferences("login_info", 0);
		String u = loginInfo.getString("userName", "");
		String p = loginInfo.getString("password", "");
		mTagAndAlias = "";
		setTags();
		// substring(1) drops the leading comma, so ",a,b" becomes "a,b" and no probes gives "".
		// This runs before userId is set.
		if(!"".equals(registrationId)) upDate(mTagAndAlias.length()>0?mTagAndAlias.substring(1):"",registrationId);
		// userId changes only when both the stored name and password are non-empty.
		if(!"".equals(u) && !"".equals(p)) userId = u;
		mTagAndAlias = userId + mTagAndAlias;

		foreachUserNotice();

	}

	private void setTags() {
		// Clearing first means an empty "probe_data" leaves no stale IDs; a non-empty value
		// replaces the list with the parsed JSON.
		list.clear();
		String probeData = TApplication.config.getString("probe_data", "");
		if (!probeData.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<ProbeModel>>() {
			}.getType();
			list = gson.fromJson(probeData, type);
		}
		for (int i = 0; i < list.size(); i++) {
			mTagAndAlias += "," + list.get(i).getDeviceID();
		}
	}
	private void upDate(final String cameraIds,final String phoneDeviceId) {
		new Thread() {
			public void run() {
				HashMap<String, Object>cansu = new HashMap<String, Object>(){{put("cameraIds",cameraIds);put("phoneDeviceId",phoneDeviceId);}};
				// The request is made only when NetManager reports a connection; otherwise nothing
				// is sent and nothing is retried.
				if(NetManager.instance().isNetworkConnected()){
					String str = ApiClient.getUrl(TApplication.instance, "http://"+URLs.host("203.0.113.10")+":8081/api/video/GetCamera", cansu);
					System.out.println("str++"+str);
				}
			};
		}.start();
	}
	private void foreachUserNotice() {
		// Each round creates a new Handler whose handleMessage starts the next round whatever
		// msg.what is, so the cycle repeats for as long as the Looper runs.
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					System.out.println("foreachUserNotice:");
				}
				foreachUserNotice();
			}
		};
		System.out.println("uid:" + mTagAndAlias);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					if (getAPNType(mContext) == WIFI) {
						JPushInterface.init(mContext.getApplicationContext());
						System.out.println("tags:" + mTagAndAlias);
						if (mTagAndAlias != null) {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_ALIAS_STRING, mTagAndAlias));
							// Pauses 3 s after posting, then 180000 ms for the round, so on Wi-Fi
							// a round lasts about 3 minutes 3 seconds.
							sleep(3000);
							msg.what = 1;
						}
					}
					sleep(60 * 3 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
					// A what of -1 marks a failed round, but the handler still starts the next
					// one.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();

	}

	public static int getAPNType(Context context) {
		// Returns -1 when there is no active network or it is neither mobile nor Wi-Fi, 1 for
		// Wi-Fi, 3 for mobile whose extra info equals "cmnet" ignoring case, and 2 for other
		// mobile.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				netType = CMNET;
			} else {
				netType = CMWAP;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = WIFI;
		}
		return netType;
	}
}

/*
 * A lazily created singleton that answers whether the system reports an active, connected network,
 * using the context passed to init.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetManager {
	private static NetManager instance;
	private Context mContext;

	private NetManager() {
	}

	/**
	 * synchronized, so two threads calling this first at the same time get one instance.
	 */
	public synchronized static NetManager instance() {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public boolean isNetworkConnected() {
		// init must have run first; mContext is null until then.
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}

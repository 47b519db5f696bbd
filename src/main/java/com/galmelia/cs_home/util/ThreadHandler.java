/*
 * Wraps another Handler: message what=0 marks it connected and forwards what=11 with Boolean true
 * to the wrapped handler, and all other messages are ignored.
 */
package com.galmelia.cs_home.util;

import android.os.Handler;
import android.os.Message;

public class ThreadHandler extends Handler {
	public Handler handler;
	public boolean isConnect = false;

	public ThreadHandler() {
	}

	public ThreadHandler(Handler handler) {
		this.handler = handler;

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			isConnect = true;
			handler.obtainMessage(11, isConnect).sendToTarget();
			break;

		default:
			break;
		}
	}
}

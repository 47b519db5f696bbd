/*
 * 代替品：摄像头库 JNMLib（原为 native 库 JNMLib_jni 及其云平台）。
 * Stand-in for the camera library com.JNMLib and the camera cloud behind it, which no registry serves.
 * Plain Java, kept in memory: the cloud's accounts, each account's cameras and each camera's IO alarm
 * parameters; the cameras give plain video frames drawn from their name and a frame counter.
 * Only the members the app calls. Answers that the real library gives later arrive through the
 * EventListener on the library's own thread, each after a short network delay (eventType 301, 400/401,
 * 502, as the app's receivers use).
 */
package com.JNMLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNMLib_JNI {

	/** 库的事件回调，json 为事件内容 */
	public interface EventListener {
		void onEvent(int eventType, String json);
	}

	/** 设备列表就绪，json 为设备数组 [{"devID","devName","devType","chnNum"}] */
	public static final int EVENT_DEV_LIST = 301;
	/** 设备上线 / 下线，json 为 {"devID"} */
	public static final int EVENT_DEV_ONLINE = 400;
	public static final int EVENT_DEV_OFFLINE = 401;
	/** GetParam 的应答 */
	public static final int EVENT_GET_PARAM = 502;

	/** 云端应答的网络延时（毫秒） */
	private static final int NET_DELAY_MS = 500;

	/** 视频帧大小（ARGB） */
	public static final int FRAME_WIDTH = 320;
	public static final int FRAME_HEIGHT = 240;

	private static class Camera {
		String id, name, type;
		int chnCount = 1;
		boolean online = true;
		int frame;
		Map<Integer, JSONObject> ioAlarm = new HashMap<Integer, JSONObject>();
		Map<Integer, Boolean> streams = new HashMap<Integer, Boolean>();
	}

	private static class Account {
		String psw;
		List<Camera> cameras = new ArrayList<Camera>();
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static Account current;
	private static boolean inited;
	private static EventListener listener;
	private static final ExecutorService callbackThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "JNMLib-callback");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized void setEventListener(EventListener l) {
		listener = l;
	}

	public static synchronized int NML_Init(int maxDev, int logLevel) {
		inited = true;
		return 0;
	}

	public static synchronized int NML_UnInit() {
		current = null;
		inited = false;
		return 0;
	}

	/** 注册云账号：0 成功，1 用户已存在，-1 参数错误 */
	public static synchronized int NML_N_Register(String host, int port, String user, String psw) {
		if (user == null || user.length() == 0 || psw == null || psw.length() == 0) {
			return -1;
		}
		if (accounts.containsKey(user)) {
			return 1;
		}
		Account a = new Account();
		a.psw = psw;
		accounts.put(user, a);
		return 0;
	}

	/** 登录云账号：0 成功，-1 未初始化，1 用户名或密码错误 */
	public static synchronized int NML_N_Login(String host, int port, String user, String psw) {
		if (!inited) {
			return -1;
		}
		Account a = accounts.get(user);
		if (a == null || !a.psw.equals(psw)) {
			return 1;
		}
		current = a;
		return 0;
	}

	public static synchronized int NML_N_Logout() {
		if (current != null) {
			for (Camera c : current.cameras) {
				c.streams.clear();
			}
		}
		current = null;
		return 0;
	}

	/**
	 * 取当前账号的设备列表，存到 path，然后回调 301，再为每个在线设备回调 400。
	 */
	public static synchronized int NML_N_GetDevList(String path) {
		if (current == null) {
			return -1;
		}
		JSONArray list = new JSONArray();
		final List<String> online = new ArrayList<String>();
		try {
			for (Camera c : current.cameras) {
				JSONObject o = new JSONObject();
				o.put("devID", c.id);
				o.put("devName", c.name);
				o.put("devType", c.type);
				o.put("chnNum", c.chnCount);
				list.put(o);
				if (c.online) {
					online.add(c.id);
				}
			}
		} catch (JSONException e) {
			return -1;
		}
		if (path != null && path.length() > 0) {
			try {
				File f = new File(path);
				if (f.getParentFile() != null) {
					f.getParentFile().mkdirs();
				}
				FileOutputStream out = new FileOutputStream(f);
				out.write(list.toString().getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				// 本地副本写不了时只回调
			}
		}
		post(EVENT_DEV_LIST, list.toString());
		for (String id : online) {
			post(EVENT_DEV_ONLINE, devJson(id));
		}
		return 0;
	}

	/**
	 * typeJson {"type":"addDev"}：devId 为空，dataJson 为 {"devCode","devName","devType","devAvCount",...}。
	 * typeJson {"type":"SetIoAlarmParameter"}：保存该设备该通道的报警参数。
	 * 返回 0 成功，其它为错误。
	 */
	public static synchronized int NML_N_SetParam(String devId, String typeJson, String dataJson, int chn) {
		if (current == null) {
			return -1;
		}
		try {
			String type = new JSONObject(typeJson).getString("type");
			JSONObject data = new JSONObject(dataJson);
			if ("addDev".equals(type)) {
				String code = data.getString("devCode");
				if (code.length() == 0 || findCamera(code) != null) {
					return 2;
				}
				Camera c = new Camera();
				c.id = code;
				c.name = data.optString("devName", code);
				c.type = data.optString("devType", "");
				c.chnCount = Math.max(1, data.optInt("devAvCount", 1));
				current.cameras.add(c);
				return 0;
			}
			if ("SetIoAlarmParameter".equals(type)) {
				Camera c = cameraOf(devId);
				if (c == null || chn < 0 || chn >= c.chnCount) {
					return 3;
				}
				c.ioAlarm.put(chn, data);
				return 0;
			}
		} catch (JSONException e) {
			return -2;
		}
		return 1;
	}

	/**
	 * typeJson {"type":"GetIoAlarmParameter"}：回调 502，内容为 eventType、dataType、resultCode、devID、
	 * chnNum 加上该通道保存的参数（ioEnable 等，未设置时 ioEnable 为 "0"）。
	 */
	public static synchronized int NML_N_GetParam(String devId, String typeJson, int chn) {
		try {
			String type = new JSONObject(typeJson).getString("type");
			Camera c = cameraOf(devId);
			JSONObject reply = new JSONObject();
			reply.put("eventType", EVENT_GET_PARAM);
			reply.put("dataType", type);
			reply.put("devID", devId);
			reply.put("chnNum", chn);
			if (c == null || !c.online || !"GetIoAlarmParameter".equals(type)) {
				reply.put("resultCode", -1);
			} else {
				JSONObject p = c.ioAlarm.get(chn);
				if (p == null) {
					p = new JSONObject().put("ioEnable", "0");
				}
				reply.put("resultCode", 0);
				JSONArray names = p.names();
				for (int i = 0; names != null && i < names.length(); i++) {
					reply.put(names.getString(i), p.get(names.getString(i)));
				}
			}
			post(EVENT_GET_PARAM, reply.toString());
			return 0;
		} catch (JSONException e) {
			return -2;
		}
	}

	/**
	 * 编辑本地设备列表（同步到云端账号）。json 为 MyUtil.getDevInfoByJson 所给：
	 * {"op":2 修改 / 3 删除, "id", "deviceName", ...}。
	 */
	public static synchronized int NML_N_EditLocalDevList(String json) {
		if (current == null) {
			return -1;
		}
		try {
			JSONObject o = new JSONObject(json);
			Camera c = cameraOf(o.getString("id"));
			if (c == null) {
				return 3;
			}
			int op = o.getInt("op");
			if (op == 3) {
				current.cameras.remove(c);
				return 0;
			}
			if (op == 2) {
				c.name = o.optString("deviceName", c.name);
				return 0;
			}
		} catch (JSONException e) {
			return -2;
		}
		return 1;
	}

	/** 打开实时视频：0 成功，-1 设备不在当前账号或不在线 */
	public static synchronized int NML_V_OpenStream(String devId, int chn) {
		Camera c = cameraOf(devId);
		if (c == null || !c.online || chn < 0 || chn >= c.chnCount) {
			return -1;
		}
		c.streams.put(chn, true);
		return 0;
	}

	/**
	 * 取下一帧（FRAME_WIDTH x FRAME_HEIGHT 个 ARGB 像素）；视频未打开或设备离线时为 null。
	 * 底色由设备名定，一条竖线随帧号移动。
	 */
	public static synchronized int[] NML_V_GetFrame(String devId, int chn) {
		Camera c = cameraOf(devId);
		if (c == null || !c.online || c.streams.get(chn) == null) {
			return null;
		}
		int[] argb = new int[FRAME_WIDTH * FRAME_HEIGHT];
		int bg = 0xFF000000 | (c.name.hashCode() & 0x7F7F7F);
		int bar = (c.frame * 4) % FRAME_WIDTH;
		for (int y = 0; y < FRAME_HEIGHT; y++) {
			for (int x = 0; x < FRAME_WIDTH; x++) {
				argb[y * FRAME_WIDTH + x] = (x >= bar && x < bar + 8) ? 0xFFFFFFFF : bg;
			}
		}
		c.frame++;
		return argb;
	}

	public static synchronized int NML_V_CloseStream(String devId, int chn) {
		Camera c = cameraOf(devId);
		if (c != null) {
			c.streams.remove(chn);
		}
		return 0;
	}

	/** 主机一侧：摄像头断电或接通（回调 401 / 400） */
	public static synchronized void setDevOnline(String devId, boolean online) {
		Camera c = findCamera(devId);
		if (c == null || c.online == online) {
			return;
		}
		c.online = online;
		if (!online) {
			c.streams.clear();
		}
		if (current != null && current.cameras.contains(c)) {
			post(online ? EVENT_DEV_ONLINE : EVENT_DEV_OFFLINE, devJson(devId));
		}
	}

	private static Camera cameraOf(String devId) {
		if (current == null) {
			return null;
		}
		for (Camera c : current.cameras) {
			if (c.id.equals(devId)) {
				return c;
			}
		}
		return null;
	}

	private static Camera findCamera(String devId) {
		for (Account a : accounts.values()) {
			for (Camera c : a.cameras) {
				if (c.id.equals(devId)) {
					return c;
				}
			}
		}
		return null;
	}

	private static String devJson(String devId) {
		try {
			return new JSONObject().put("devID", devId).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	private static void post(final int eventType, final String json) {
		final EventListener l = listener;
		if (l == null) {
			return;
		}
		callbackThread.execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(NET_DELAY_MS);
				} catch (InterruptedException e) {
					return;
				}
				l.onEvent(eventType, json);
			}
		});
	}
}

/*
 * Sets up process-wide state when the app starts: it starts the speech, push and data SDKs and the
 * network manager, then opens the "app_config" preferences, which it exposes as the static config
 * and editor. On the first run it seeds the connection and login defaults; on later runs it
 * restores the saved scene list from JSON. It also registers a screen-off receiver that marks the
 * app locked and closes the socket, and installs the crash handler. The static helpers read those
 * same preferences to pick the server IP and port, throttle events by timestamp and map device
 * types to icons, so they depend on onCreate having run first.
 */
package com.galmelia.cs_home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechUtility;
import com.thinkland.sdk.android.JuheSDKInitializer;
import com.galmelia.cs_home.constant.CrashHandler;
import com.galmelia.cs_home.model.SceneAddModel;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.LockPatternUtils;
import com.galmelia.cs_home.util.NetManager;
import com.galmelia.cs_home.util.SocketThreadManager;
import com.galmelia.cs_home.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TApplication extends Application {
	
	private LockPatternUtils mLockPatternUtils;			// 新添加的最新手势的类 
	/**
	 * Assigned in onCreate; getIconResource reads its string resources through this reference.
	 */
	public static TApplication instance;
	
	/** 最新的场景集合 */
	public static ArrayList<SceneAddModel> models;
	
	public static SharedPreferences config;
	
	public static boolean isLocked = false;
	
	public static boolean isVideoExit = false;
	
	public static boolean isFloatView = false;
	
	/**
	 * One editor shared by every writer; each write commits immediately, so values are on disk
	 * before the call returns.
	 */
	public static SharedPreferences.Editor editor;
	
	public SensorManager sm; // 控制器管理者
	/**
	 * Set to the accelerometer type in onCreate alongside sm.
	 */
	public int sensorType;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that static helpers called later during startup already find
		// an instance.
		instance = this;

		mLockPatternUtils = new LockPatternUtils(this);
		
		SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// 聚合数据初始化
		JuheSDKInitializer.initialize(getApplicationContext());

		// 初始化网络请求
		NetManager.instance().init(this);
		
		// 配置文件
		config = getSharedPreferences("app_config",
				Context.MODE_PRIVATE);
		// Created once here and reused by all later writes in this class.
		editor = config.edit();// 获取编辑器 存储数据
		// The default of true makes a missing "isFirst" key count as a first run, which writes the
		// LAN address, port and login defaults.
		if(config.getBoolean("isFirst", true)){
			editor.putString("intranet_ip", "192.168.1.66");
			editor.putString("intranet_port", "8000");
			editor.putString("login_account", "admin");
			editor.putString("login_pwd", "<DEFAULT_PASSWORD>");
			editor.putBoolean("remember_pwd", true);
			editor.commit();
			
		} else {
			// An empty or absent JSON string leaves models null.
			String json = config.getString("savescenes_info", "");
			if (!json.isEmpty()) {
				Gson gson = new Gson();
				// The TypeToken keeps the generic element type so that Gson builds SceneAddModel
				// objects rather than maps.
				Type type = new TypeToken<List<SceneAddModel>>() {
				}.getType();
				models = gson.fromJson(json, type);				
			}
		}
		
		sm = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		sensorType = Sensor.TYPE_ACCELEROMETER;
		
		// 锁屏广播监听器
        receiver = new LockScreenReceiver();
        // The filter holds only ACTION_SCREEN_OFF, so the receiver reacts to nothing else.
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(receiver, filters);
        
		CrashHandler crashHandler = CrashHandler.getInstance();  
        // 注册crashHandler  
        crashHandler.init(getApplicationContext()); 
		
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases the receiver registered in onCreate.
		this.unregisterReceiver(receiver);
	}
	
	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}
	
	/**
	 * Saves scenes before closing the socket, so the scene list is persisted even if closing the
	 * socket has side effects.
	 */
	public void exit(){
		// 在这里修改了设定的场景后在退出时对数据进行保存
		saveScenes();
		SocketThreadManager.sharedInstance().closeSocket();
	}
	
	/** 改变了设定里面的场景是调用 */
	public void changeScenes(){
		// Rebuilds only a non-empty list, replacing every entry with a single default scene that
		// holds the database's current scene names. A null or empty list is left as it is.
		if (models != null && models.size() > 0) {
			models.clear();
			SceneAddModel model = new SceneAddModel();
			model.setSceneName(TApplication.instance.getString(R.string.setting_default));
			model.setList(DBDataHelper.instance().getNewSceneNames());
			models.add(model);
		}
	}
	
			private void saveScenes() {		
				// 将最新的数据保存至配置文件
				Gson gson = new Gson();
				// Uses the same key that onCreate reads, so the list written here is the one
				// restored on the next launch.
				editor.putString("savescenes_info", gson.toJson(models));
				editor.commit();
				
			}
			
			// 当前系统可用内存情况
			public void displayBriefMemory() {
				ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
				ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(info);
			}
			
			// 获取屏幕的宽高
			public void getDisplaySize(Context context) {
				// The context must be an Activity or the cast throws. The measured pixel size is
				// stored in preferences for getDisplayWidth and getDisplayHeight.
				DisplayMetrics dm=new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);	
				editor.putInt("displayWidth",dm.widthPixels);
				editor.putInt("displayHeight",dm.heightPixels);
				editor.commit();
				Log.i("path", "dm.widthPixels===" + dm.widthPixels+ "    dm.heightPixels====" + dm.heightPixels);
			}
			
			public int getDisplayWidth(Context context) {
				// A stored value of 0 means the width has not been measured yet, so it is measured
				// once and then read back from preferences.
				int displayWidth = config.getInt("displayWidth", 0);
				if (displayWidth==0) {
					getDisplaySize(context);
					displayWidth = config.getInt("displayWidth", 0);
				}
				return displayWidth;
			}
			
			public int getDisplayHeight(Context context) {
				int displayHeight = config.getInt("displayHeight", 0);
				// Same lazy measurement as the width. The value is always re-read from preferences
				// after the check.
				if (displayHeight==0) {
					getDisplaySize(context);
				}
				displayHeight = config.getInt("displayHeight", 0);
				return displayHeight;
			}
			
			public int getWindowHeight(Context context) {
				
				// Once a positive height is stored it is returned from then on without measuring
				// again.
				int windowHeight = config.getInt("window_height", 0);					
				if (!(windowHeight>0)) {
					DisplayMetrics dm=new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
					
					Rect frame = new Rect();  
					((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
					// Subtracts the top of the visible frame from the display height. For example,
					// 1920 minus a top of 72 gives 1848.
					windowHeight = dm.heightPixels - frame.top;  
					editor.putInt("window_height",windowHeight).commit();
				}
				return windowHeight;
			}
			
			public PackageInfo getPackageInfo() {
				PackageInfo pi = null;
				try {
					PackageManager pm = this.getPackageManager();
					pi = pm.getPackageInfo(this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace(System.err);
				}
				// Returns an empty PackageInfo instead of null when the lookup fails, so callers
				// can read its fields without checking for null.
				return pi == null ? new PackageInfo() : pi;
			}

			public String getAppId() {
				// getString yields "" for a missing key. In that case a random UUID is generated
				// once and persisted, and later calls return the same value.
				String uniqueID = getString("APP_UNIQUEID");
				if (StringUtils.isEmpty(uniqueID)) {
					uniqueID = UUID.randomUUID().toString();
					setString("APP_UNIQUEID", uniqueID);
				}
				return uniqueID;
			}

			/**
			 * commit writes synchronously, so the value can be read back straight away.
			 */
			public void setString(String key, String value) {		
						editor.putString(key, value).commit();
			}

			public String getString(String key) {
				return config.getString(key, "");
			}

			public Boolean containsKey(String key) {
				return config.contains(key);
			}

			public static String getIP() {
				// A param_inttype of 1, which is also the default, selects the intranet address.
				// Any other value selects the extranet address, or the device-login address when
				// the flag set by getDevLoginIP is true.
				int inttype = config.getInt("param_inttype", 1);
				boolean devIdFlag = config.getBoolean("param_devID_login", false);
				String IP = "";
				if (inttype == 1) {
					IP = config.getString("intranet_ip", "");
				} else {
					if (!devIdFlag) {
							IP = config.getString("extranet_ip", "");
					} else {
						IP = config.getString("dev_login_ip", "");
					}
				}
				return IP;
			}

			public static int getPort() {
				int inttype = config.getInt("param_inttype", 1);
				// A missing key yields "-1" and so a port of -1, and an empty string also keeps
				// -1. A non-numeric value makes parseInt throw NumberFormatException. The
				// device-login case also reads extranet_port.
				int port = -1;
				if (inttype == 1) {
					String sPort = config.getString("intranet_port", "-1");
					if (!sPort.isEmpty())
					port = Integer.parseInt(sPort);
				} else {			
					String sPort = config.getString("extranet_port", "-1");
					if (!sPort.isEmpty())
					port = Integer.parseInt(sPort);
				}
				return port;
			}

		
			public static String getDevLoginIP(boolean invoke) {
			
			int inttype = config.getInt("param_inttype", 1);
			
			String IP = "";
			
			// When invoke is true, the stored value is only used if param_inttype is 2; otherwise
			// "" is returned and the flag is left untouched.
			if (invoke && inttype != 2) {
				return IP;
			}
			
			IP = config.getString("extranet_ip", "");			
				if (IP.length() > 0) {
					String[] subIPs = IP.split("\\.");
					if (subIPs.length > 1) {
						IP = "";
						editor.putBoolean("param_devID_login", false).commit();
					
					}else {
						editor.putBoolean("param_devID_login", true).commit();
					}
				}	
			return IP;
		}
		
		public static boolean getDiffTime(String key, int during) {
			
			boolean invoke = false;
			// A negative duration clears the stored timestamp and returns false.
			if (during < 0) {
				editor.remove(key).commit();
			}else {
				
				Long haveTime = config.getLong(key, -1);
				Long currentTime = System.currentTimeMillis();
				
				// The first call only records the time. Each later call overwrites it and returns
				// true if less than during milliseconds have passed. With during 1000 and calls at
				// 5000, 5600 and 7000, the results are false, true (600) and false (1400).
				if (haveTime < 0) {
					editor.putLong(key, System.currentTimeMillis()).commit();
				}else {
					editor.putLong(key, currentTime).commit();
					if ((currentTime - haveTime) < during) 
					invoke = true;							
				}
			}
			
			return invoke;
		}
		
		public static int getIconResource(int deviceType,int isOnline,String name,int resource) {
			
			// An isOnline of 0 selects the "false" icon and any other value the "true" icon. Types
			// 52 to 54 ignore it, and unlisted types return the passed-in resource unchanged. For
			// types 10, 11, 31 to 34 and 43, name must not be null.
			switch (deviceType) {
			case 10:
			case 11:
				// The substrings are checked in order and the first match wins, so a name
				// containing two keywords takes the earlier icon.
				if (name.contains(instance.getString(R.string.command_yingxiang))) {
					if (isOnline == 0) {
						resource = R.drawable.device_sound_false;
					} else {
						resource = R.drawable.device_sound_true;
					}
				}else if (name.contains(instance.getString(R.string.command_boli)) 
						|| name.contains(instance.getString(R.string.command_ganying))) {
					if (isOnline == 0) {
						resource = R.drawable.device_glass_false;
					} else {
						resource = R.drawable.device_glass_true;
					}
				}else if (name.contains(instance.getString(R.string.command_fangshui))) {
					if (isOnline == 0) {
						resource = R.drawable.device_water_false;
					} else {
						resource = R.drawable.device_water_true;
					}
				}else {
					if (isOnline == 0) {
						resource = R.drawable.device_light_false;
					} else {
						resource = R.drawable.device_light_true;
					}
				}
				break;
			case 13:
			case 14:
			case 15:
				if (isOnline == 0) {
					resource = R.drawable.device_light_false;
				} else {
					resource = R.drawable.device_light_true;
				}
				break;
			case 21:
			case 22:
				if (isOnline == 0) {
					resource = R.drawable.device_outlet_false;
				} else {
					resource = R.drawable.device_outlet_true;
				}
				break;
			case 31:
			case 32:
			case 33:
			case 34:
				// A curtain-group name that matches none of the keywords falls through to the
				// curtain icon.
				if (name.contains(instance.getString(R.string.command_zhangui))) {
					if (isOnline == 0) {
						resource = R.drawable.device_showcase_false;
					} else {
						resource = R.drawable.device_showcase_true;
					}
				} else if (name.contains(instance.getString(R.string.command_jiguan))) {
					if (isOnline == 0) {
						resource = R.drawable.device_gear_false;
					} else {
						resource = R.drawable.device_gear_true;
					}
				} else if (name.contains(instance.getString(R.string.command_shengjiang))) {
					if (isOnline == 0) {
						resource = R.drawable.device_lifting_curtain_false;
					} else {
						resource = R.drawable.device_lifting_curtain_true;
					}
				} else if (name.contains(instance.getString(R.string.command_chuanghu))) {
					if (isOnline == 0) {
						resource = R.drawable.device_window_false;
					} else {
						resource = R.drawable.device_window_true;
					}
				} else if (name.contains(instance.getString(R.string.command_yigui))) {
					if (isOnline == 0) {
						resource = R.drawable.device_wardrobe_false;
					} else {
						resource = R.drawable.device_wardrobe_true;
					}
				} else {
					if (isOnline == 0) {
						resource = R.drawable.device_curtain_false;
					} else {
						resource = R.drawable.device_curtain_true;
					}
				}
				break;
			case 41:
				if (isOnline == 0) {
					resource = R.drawable.device_television_false;
				} else {
					resource = R.drawable.device_television_true;
				}
				break;
			case 42:
				if (isOnline == 0) {
					resource = R.drawable.device_aircondition_false;
				} else {
					resource = R.drawable.device_aircondition_true;
				}
				break;
			case 43:
				if (name.contains(instance.getString(R.string.command_taijiao))) {
					if (isOnline == 0) {
						resource = R.drawable.device_fetal_edu_false;
					} else {
						resource = R.drawable.device_fetal_edu_true;
					}
				} else if (name.contains(instance.getString(R.string.command_touying))) {
					if (isOnline == 0) {
						resource = R.drawable.device_projector_false;
					} else {
						resource = R.drawable.device_projector_true;
					}
				} else {
					if (isOnline == 0) {
						resource = R.drawable.device_dvd_false;
					} else {
						resource = R.drawable.device_dvd_true;
					}
				}
				break;
			case 51:
				if (isOnline == 0) {
					resource = R.drawable.device_manipulator_false;
				} else {
					resource = R.drawable.device_manipulator_true;
				}
				break;
			case 52:
				resource = R.drawable.panel_electrical_coildoor;
				break;
			case 53:
				resource = R.drawable.panel_electrical_waterflower;
				break;
			case 54:
				resource = R.drawable.panel_electrical_gas;
				break;
			case 55:
				if (isOnline == 0) {
					resource = R.drawable.device_lock_false;
				} else {
					resource = R.drawable.device_lock_true;
				}
				break;
			default:
				break;
			}
			return resource;		
		}
		
		public boolean isExistDatafile(String cachefile) {
			boolean isExist = false;
			// The file lives in the app's private files directory and is named "cache_" + key +
			// ".data", matching the cache read and write methods.
			File data = getFileStreamPath("cache_" + cachefile + ".data");
			if (data.exists()) {
				isExist = true;
			}
			return isExist;
		}
		
		// 将内容写入某个缓存文件
		public void setDiskCache(String key, String value) throws IOException {
			// MODE_PRIVATE replaces any existing content. The bytes use the platform default
			// charset. If opening fails, fos stays null, close throws, that exception is
			// swallowed, and the original IOException reaches the caller.
			FileOutputStream fos = null;
			try {
				fos = openFileOutput("cache_" + key + ".data", MODE_PRIVATE);
				fos.write(value.getBytes());
				fos.flush();
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		// 读取缓存文件
		public String getDiskCache(String key) throws IOException {
			// A missing file throws FileNotFoundException to the caller. All bytes that
			// available() reports are read in a single call and decoded with the default charset.
			FileInputStream fis = null;
			try {
				fis = openFileInput("cache_" + key + ".data");
				byte[] datas = new byte[fis.available()];
				fis.read(datas);
				return new String(datas);
			} finally {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		// 清除缓存文件
		public void deleteDiskCache(String key) {
			// Any exception while building the path or deleting is swallowed, so this method never
			// reports failure.
			System.out.println("delete ++" + key);
			try {
				deleteFile(getFileStreamPath("cache_" + key + ".data"));
			} catch (Exception e) {
			}
		}
		
		/**
		 * This overload takes a File, unlike Context.deleteFile, which takes a name. Directories
		 * are emptied depth-first before being deleted, because File.delete cannot remove a
		 * non-empty directory.
		 */
		public void deleteFile(File file) {
			if (file.exists()) { // 判断文件是否存在
				System.out.println("文件存在！");
				if (file.isFile()) { // 判断是否是文件
					file.delete(); // 删除文件
				} else if (file.isDirectory()) { // 否则如果它是一个目录
					File[] files = file.listFiles(); // 声明目录下所有的文件
					for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
						deleteFile(files[i]); // 把每个文件用这个方法进行迭代
					}
				}
				file.delete(); // 删除文件夹
			} else {
				System.out.println("文件不存在！");
			}
		}
			
		/**非UI线程弹出AlertDialog*/
		public void sendDialog(final Context context, final String msg) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The context must be an Activity. Posting to its UI thread lets background
					// threads call this method; the dialog's single OK button just dismisses it.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(msg);
					builder.setPositiveButton(R.string.dialog_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			});
		}
		
		
		/**
		 * On screen-off it sets isLocked and closes the shared socket. Nothing in this class sets
		 * isLocked back to false.
		 */
		class LockScreenReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					// 处理锁屏
					isLocked = true;
					//摧毁socket连接
					SocketThreadManager.sharedInstance().closeSocket();
				}
			}
		}
		
		/**
		 * Assigned in onCreate before registration and unregistered in onTerminate.
		 */
		LockScreenReceiver receiver;

}

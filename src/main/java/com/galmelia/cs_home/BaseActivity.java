/*
 * Base activity that gives each screen a custom action bar, a drop-down shortcut popup and a shake
 * gesture that opens voice control. onCreate takes the shared preferences from TApplication and
 * stores itself in the static instance. It then builds the action bar and the popup, both wired to
 * the single shortClick listener, which routes clicks by view id. onResume registers the
 * accelerometer listener and, when the app is flagged locked and in the foreground, checks the
 * socket connection and then either shows the gesture lock screen or clears the lock flag. onPause
 * unregisters the listener.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelia.cs_home.constant.AppManager;
import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.util.SocketThreadManager;

import java.util.List;

@SuppressLint("CommitPrefEdits")
public class BaseActivity extends BaseActivityTwo {

	public ImageButton mActionBarLeft;
	public Button btn_mediaactionbar_right;
	public ImageButton mActionBarRight;
	public TextView mActionBarTitle;
	public View actionbarLView;
	public PopupWindow shortcutView;// 快捷菜单界面
	public SharedPreferences config;
	public SharedPreferences.Editor editor;
	/**
	 * Copy of the lockpattern_control preference; it is refreshed only in onResume while the app
	 * is flagged locked, and is false until then.
	 */
	public boolean lockpatternControl = false;
	@SuppressLint("StaticFieldLeak")
	public static BaseActivity instance;
	public Bitmap bitActionbar, bitShortview;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the application-wide preferences and editor, so writes made through editor go to
		// the same store that other screens read.
		config = TApplication.config;
		editor = TApplication.editor;
		instance = this;
		initActionBar();
		// shortClick is an instance field set at construction, so it already exists here; the
		// popup cases of shortClick also need shortcutView, which this call builds.
		initShortcutView();
	}
	
	/**
	 * Actionbar ↓↓↓
	 */
	@SuppressLint("NewApi")
	public void initActionBar() {
		// Inflated with a null parent because the view is handed to the action bar below as a
		// custom view with its own MATCH_PARENT by WRAP_CONTENT layout params.
		actionbarLView = LayoutInflater.from(this).inflate(
				R.layout.view_actionbar, null);
		mActionBarLeft = (ImageButton) actionbarLView
				.findViewById(R.id.actionbar_left);
		mActionBarRight = (ImageButton) actionbarLView
				.findViewById(R.id.actionbar_right);
		mActionBarTitle = (TextView) actionbarLView
				.findViewById(R.id.actionbar_title);
		btn_mediaactionbar_right = (Button) actionbarLView
				.findViewById(R.id.btn_mediaactionbar_right);
		bitActionbar = BitmapUtil.readBitmap(this, R.drawable.actionbar_bg);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		actionbarLView.setBackgroundDrawable(new BitmapDrawable(
				getResources(), bitActionbar));
		getActionBar().setCustomView(actionbarLView,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces every other display flag, so
		// the title and home entries stay hidden and only the custom view shows.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The three action bar buttons share shortClick: the left one acts as back and the right
		// one toggles the shortcut popup.
		mActionBarRight.setOnClickListener(shortClick);
		mActionBarLeft.setOnClickListener(shortClick);
		btn_mediaactionbar_right.setOnClickListener(shortClick);
	}
	
	/**
	 * Actionbar ↑↑↑
	 */

	/**
	 * 快捷菜单
	 */
	public View.OnClickListener shortClick = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id because this one listener serves both the action
			// bar buttons and the seven popup buttons.
			switch (v.getId()) {
			case R.id.shortcut_imgbtn_voice:
				// Each navigation case starts the target screen first and then closes the popup,
				// so the popup is not still showing when the user comes back.
				switchActivity(VoiceControlActivity.class);
				shortcutView.dismiss();
				break;
			case R.id.shortcut_imgbtn_watch:
				switchActivity(DefenceActivity.class);
				shortcutView.dismiss();
				break;
			case R.id.shortcut_imgbtn_remote:
				switchActivity(MediaPlayActivity.class);
				shortcutView.dismiss();
				break;
			case R.id.shortcut_imgbtn_key:
				switchActivity(PersonalKeyActivity.class);
				shortcutView.dismiss();
				break;
			case R.id.shortcut_imgbtn_personal: 
				// Starts PanelRoomActivity directly instead of through switchActivity so it can
				// pass the int extra panel_type with the value 9.
				Intent intent=new Intent(getApplicationContext(), PanelRoomActivity.class);
				intent.putExtra("panel_type", 9);
				startActivity(intent);
				shortcutView.dismiss();
				break;
			case R.id.shortcut_imgbtn_convenience:
				// Only shows a toast; the popup stays open.
				sendMyToast(R.string.toast_short_nodata);
				break; 
			case R.id.shortcut_imgbtn_close:
				shortcutView.dismiss();
				break;
			case R.id.actionbar_right:
				// A click while the popup is showing closes it; otherwise the popup drops down
				// anchored under the button.
				if (shortcutView.isShowing()) {
					shortcutView.dismiss();
				} else {
					shortcutView.showAsDropDown(v);
				}
				break;
			case R.id.actionbar_left:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 快捷菜单
	 */
	@SuppressLint("NewApi")
	public void initShortcutView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_shortcut, null);
		// Drawable alpha runs from 0 to 255, so 210 leaves the popup background about 82% opaque.
		view.getBackground().setAlpha(210);
		// Full width; the height comes from the window_height preference, or 0 if that was never
		// stored.
		shortcutView = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				TApplication.config.getInt("window_height", 0));
		bitShortview = BitmapUtil
				.readBitmap(this, R.drawable.pop_background);
		view.findViewById(R.id.short_view_linear).setBackgroundDrawable(
				new BitmapDrawable(getResources(), bitShortview));

		view.findViewById(R.id.shortcut_imgbtn_voice).setOnClickListener(
				shortClick);
		view.findViewById(R.id.shortcut_imgbtn_watch).setOnClickListener(
				shortClick);
		view.findViewById(R.id.shortcut_imgbtn_remote).setOnClickListener(
				shortClick);
		view.findViewById(R.id.shortcut_imgbtn_key).setOnClickListener(
				shortClick);
		view.findViewById(R.id.shortcut_imgbtn_convenience).setOnClickListener(
				shortClick);
		view.findViewById(R.id.shortcut_imgbtn_personal).setOnClickListener(
				shortClick);
		view.findViewById(R.id.shortcut_imgbtn_close)
				.setOnClickListener(shortClick);
	}

	/**
	 * Takes a string resource id as an Integer or a plain String; any other type, null included,
	 * shows an empty toast. Posting through runOnUiThread lets the method be called from any
	 * thread.
	 */
	public void sendMyToast(final Object msg) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String _msg = "";
				if (msg instanceof Integer)
					_msg = getResources().getString((Integer) msg);
				else if (msg instanceof String)
					_msg = (String) msg;
				Toast.makeText(BaseActivity.this, _msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void switchActivity(Class<?> mClass) {
		Intent intent = new Intent(getApplicationContext(), mClass);
		this.startActivity(intent);
	}

	/**
	 * Like the one-argument form, but passes dev and action as int extras named item and cmd.
	 */
	public void switchActivity(int dev, int action, Class<?> mClass) {
		Intent intent = new Intent(getApplicationContext(), mClass);
		intent.putExtra("item", dev);
		intent.putExtra("cmd", action);
		this.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume with TApplication's sensor manager and configured sensor
		// type; onPause and the shake handler unregister it.
		TApplication.instance.sm.registerListener(myAccelerometerListener,
				TApplication.instance.sm.getDefaultSensor(TApplication.instance.sensorType),
				SensorManager.SENSOR_DELAY_NORMAL);
		// The lock check runs only when the app is flagged locked and its process reports
		// foreground importance.
		if (TApplication.isLocked && isAppOnForeground()) {

			Activity activity = AppManager.getAppManager().currentActivity();
				// Skips the connection check while the activity that AppManager reports as current
				// is the login screen.
				if (!(activity instanceof LoginActivity)){
					SocketThreadManager.sharedInstance().checkConnect();
				}
				lockpatternControl = config.getBoolean("lockpattern_control",false);
				// With a gesture lock set, the lock screen opens and isLocked stays set; without
				// one, the flag is cleared here, so later resumes skip this block.
				if (lockpatternControl) {
					switchActivity(LockGesturePasswordActivity.class);
				} else {
					TApplication.isLocked = false;
				}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		
		// 离开界面时取消注册传感器监听
        TApplication.instance.sm.unregisterListener(myAccelerometerListener);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		 // 重新回到界面时重新注册传感器监听
        TApplication.instance.sm.registerListener(myAccelerometerListener,
        		TApplication.instance.sm.getDefaultSensor(TApplication.instance.sensorType),
                SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the popup so its window is not left attached to the destroyed activity.
		shortcutView.dismiss();
	}

	/**
	 * 判断手机加速度，来进行语音操作 （甩动手机）
	 */
	final SensorEventListener myAccelerometerListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			int sensorType = sensorEvent.sensor.getType();
			// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float[] values = sensorEvent.values;

			// Example: a reading of (3.0, 18.5, 9.8) passes because 18.5 > 17, while a resting
			// phone with about 9.8 on one axis does not.
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {

				/*
				 * 因为一般正常情况下，任意轴数值最大就在9.8~10之间，只有在你用力摇晃手机的时候，数值才会变大
				 */
				if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math
						.abs(values[2]) > 17)) {
					// 一次甩动有多个读数：打开语音界面前先取消监听，回到界面时重新注册
					TApplication.instance.sm.unregisterListener(this);
					switchActivity(VoiceControlActivity.class);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	};
	   /**  
     * 判断程序是否在前台运行  
     */  
    public boolean isAppOnForeground() {  
        // Returns a list of application processes that are running on the  
        // device  
        
        ActivityManager activityManager = (ActivityManager) getApplicationContext()  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        // Only the process whose name equals the package name is matched, which is the app's
        // default process.
        String packageName = getApplicationContext().getPackageName();  
  
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
                .getRunningAppProcesses();  
        // A null list from the system counts as not in the foreground.
        if (appProcesses == null)  
            return false;  
  
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            // The name of the process that this object is associated with.  
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                return true;  
            }  
        }  
  
        return false;  
    }


}

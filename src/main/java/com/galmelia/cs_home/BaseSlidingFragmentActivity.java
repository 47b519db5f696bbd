/*
 * Base activity for sliding-menu screens. On creation it registers with AppManager and stores
 * itself in the static instance, and the navigation, toast and dialog helpers work through that
 * instance. initShortcutView builds a popup of shortcut buttons whose clicks go through
 * shortClick, which switches screens, shows a toast or opens a dialog. While the activity is
 * resumed, an accelerometer listener on TApplication's sensor manager watches for hard shakes.
 * onResume also re-checks the app lock and may send the user to the gesture-password screen, and
 * onDestroy removes the activity from AppManager.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.galmelia.cs_home.constant.AppManager;
import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.SocketThreadManager;

import java.util.List;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
	
	/**
	 * Overwritten by each newly created activity of this family, so helpers that start activities
	 * or show toasts through it act on the most recently created one.
	 */
	public static BaseSlidingFragmentActivity instance;
	public TextView mActionBarTitle; 
	public ImageButton mActionBarLeft;
	public ImageButton mActionBarRight;	
	/**
	 * Null until initShortcutView runs, and most branches of shortClick dereference it, so
	 * initShortcutView must be called before any shortcut click is handled.
	 */
	public PopupWindow shortcutView;
	/**
	 * bitShortview holds the decoded popup background bitmap that is wrapped into a BitmapDrawable
	 * below.
	 */
	public Bitmap bitShortview,bitActionbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         AppManager.getAppManager().addActivity(this);
        instance = this;        
    }  
    @SuppressLint("NewApi")
	public void initShortcutView(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_shortcut, null);
		// An alpha of 210 out of 255 leaves the popup background about 82% opaque.
		v.getBackground().setAlpha(210);
		// The popup spans the full width, and its height comes from the stored window_height
		// setting, which is 0 if that key was never saved.
		shortcutView = new PopupWindow(v, LayoutParams.MATCH_PARENT, TApplication.config.getInt("window_height", 0)); 
		bitShortview = BitmapUtil.readBitmap(this, R.drawable.pop_background);
		v.findViewById(R.id.short_view_linear).setBackgroundDrawable(new BitmapDrawable(getResources(), bitShortview));
		v.findViewById(R.id.shortcut_imgbtn_voice).setOnClickListener(shortClick);
		v.findViewById(R.id.shortcut_imgbtn_watch).setOnClickListener(shortClick);
		v.findViewById(R.id.shortcut_imgbtn_remote).setOnClickListener(shortClick);
		v.findViewById(R.id.shortcut_imgbtn_key).setOnClickListener(shortClick);
		v.findViewById(R.id.shortcut_imgbtn_convenience).setOnClickListener(shortClick);
		v.findViewById(R.id.shortcut_imgbtn_personal).setOnClickListener(shortClick);
		v.findViewById(R.id.shortcut_imgbtn_close).setOnClickListener(shortClick);
	}
	
	/**
	 * Dispatches on the clicked view's id. Each navigation branch starts its target and then
	 * dismisses the popup, while the convenience branch only shows a toast and leaves the popup
	 * open.
	 */
	private View.OnClickListener shortClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.actionbar_left:
				onBackPressed();
				break;
			case R.id.actionbar_right:
				// Toggles the popup, anchoring it just below the tapped action bar button.
				if(shortcutView.isShowing())
					shortcutView.dismiss();
				else
					shortcutView.showAsDropDown(v);
				break;
			case R.id.shortcut_imgbtn_voice:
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
			case R.id.shortcut_imgbtn_convenience:
				sendMyToast(R.string.toast_short_nodata);
				break;
			case R.id.shortcut_imgbtn_personal:
				// With no personal names in the database, only the no-data dialog is shown and the
				// popup stays open. Otherwise PanelRoomActivity opens with panel_type 9, the same
				// extra that the two-argument switchActivity sets.
				if(DBDataHelper.instance().getPersonalName().size()==0){
					dialog();
				}else{
					Intent intent=new Intent(getApplicationContext(),
							PanelRoomActivity.class);
					intent.putExtra("panel_type",
							9);
					instance.startActivity(intent);
					shortcutView.dismiss();
				}
				break;
			case R.id.shortcut_imgbtn_close:
				shortcutView.dismiss();
				break;
			}
		} 
    };  
    
    /**
     * msg may be a string resource id (Integer) or a literal String; any other value, including
     * null, shows an empty toast. Posting to the UI thread lets background threads call this.
     */
    public void sendMyToast(final Object msg){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				String tst = "";
				if(msg instanceof Integer) 
					tst = getResources().getString((Integer)msg);
				else if(msg instanceof String) 
					tst = (String)msg;
				Toast.makeText(instance, tst, Toast.LENGTH_SHORT).show();				
			}
		});
	}      
	
	/**
	 * The three overloads differ only in extras: none, panel_type, or an item/cmd pair that
	 * ColorPickActivity reads back as device type id and device id.
	 */
	public void switchActivity(Class<?> cls){
		Intent intent = new Intent(getApplicationContext(), cls);
		instance.startActivity(intent);
	}
	
	public void switchActivity(Class<?> cls,int panel_type){
		Intent intent = new Intent(getApplicationContext(), cls);
		intent.putExtra("panel_type", panel_type);
		instance.startActivity(intent);
	}
		
	public void switchActivity(int devTypeID, int devID, Class<?> cls){
		Intent intent = new Intent(getApplicationContext(), cls);
		intent.putExtra("item", devTypeID);
		intent.putExtra("cmd", devID);
		instance.startActivity(intent);
	}
	
	 /**
	  * Builds on the shared instance and shows the no-data message with a single OK button that
	  * only dismisses the dialog.
	  */
	 public void dialog(){
         AlertDialog.Builder builder = new AlertDialog.Builder(instance); 
         builder.setMessage(R.string.main_nodata);
         builder.setPositiveButton(R.string.dialog_btn_ok,
                         new android.content.DialogInterface.OnClickListener() { 
                                 public void onClick(DialogInterface dialog, int which) {                                        
                                                 dialog.dismiss();                                                 
                                 }         
                 });           
         builder.create().show();
	 }
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so shake detection runs only while this
		// activity is in the foreground.
		TApplication.instance.sm.registerListener(myAccelerometerListener, 
				TApplication.instance.sm.getDefaultSensor(TApplication.instance.sensorType), 
				SensorManager.SENSOR_DELAY_NORMAL);
		// The lock is checked only when the app is flagged locked and is in the foreground. The
		// socket connection is checked first; then, if the lock pattern is enabled, the gesture
		// screen opens and the flag stays set, and otherwise the flag is cleared.
		if(TApplication.isLocked){
			if(isAppOnForeground()){
				SocketThreadManager.sharedInstance().checkConnect();
				boolean ischeck = TApplication.config.getBoolean("lockpattern_control", false);
				if(ischeck) 
					switchActivity(LockGesturePasswordActivity.class);
				else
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
		TApplication.instance.sm.unregisterListener(myAccelerometerListener);
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		TApplication.instance.sm.registerListener(myAccelerometerListener, 
				TApplication.instance.sm.getDefaultSensor(TApplication.instance.sensorType), 
				SensorManager.SENSOR_DELAY_NORMAL);		
	}
	@Override  
    protected void onDestroy() {  
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
	
	/**
	 * Scans the running processes for one named like this package with foreground importance. It
	 * returns false when the list is null or no process matches.
	 */
	public boolean isAppOnForeground(){
		boolean isAppOnForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()  
	                .getSystemService(ACTIVITY_SERVICE);  
	        String packageName = getApplicationContext().getPackageName();  
	        List<RunningAppProcessInfo> appProcesses = activityManager  
	                .getRunningAppProcesses();  
	        if (appProcesses == null)  
	        	return isAppOnForeground;    
	        for (RunningAppProcessInfo appProcess : appProcesses) {  
	            if (appProcess.processName.equals(packageName)  
	                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
	            	isAppOnForeground = true;  
	                break;  
	            }  
	        }  
		return isAppOnForeground;
	}
	
	// Shaking the device hard opens voice control
	final SensorEventListener myAccelerometerListener = new SensorEventListener(){
		public void onSensorChanged(SensorEvent sensorEvent){ 
			int sensorType = sensorEvent.sensor.getType();
			float[] values = sensorEvent.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// 17 m/s² on any axis is about 1.7 g, well above resting gravity of about 9.8, so
				// only a hard shake passes. The listener is dropped before the voice screen starts,
				// so the rest of the shake's readings start nothing; resuming registers it again.
				if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)){
					TApplication.instance.sm.unregisterListener(this);
					switchActivity(VoiceControlActivity.class);
				}
			}
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};
   
}

/*
 * Shows the device list screen. It asks the native library for the device list, waits for a
 * broadcast reporting it, and then fills the ListView from the shared Constants.DEV_INFOS cache.
 * Row actions come back through mHandler messages: 2002 toggles arming and 2003 opens video.
 * Broadcasts with eventType 502 report the alarm input state, which either completes a pending arm
 * or disarm or syncs the local flag. The receiver is registered in onResume and unregistered in
 * onStop, so broadcasts are handled only between those calls.
 */
package com.galmelia.cs_home.jiaxunjie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.JNMLib.JNMLib_JNI;
import com.galmelia.cs_home.BaseActivity;
import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;
import com.galmelia.cs_home.adapter.DevManageAdapter;
import com.galmelia.cs_home.adapter.SelectJXJListPopupWindow;
import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.database.DatabaseHelper;
import com.galmelia.cs_home.model.DeviceInfo;
import com.galmelia.cs_home.util.JPushRegisterUtil;
import com.galmelia.cs_home.util.JSONString;
import com.galmelia.cs_home.util.MyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 设备列表
 */
public class DevListActivity extends BaseActivity {
	private static String TAG = "DevList";
	private ProgressDialog m_pDialog;
	private static final int REQUEST_CODE_ADD = 1;
	private static final int REQUEST_CODE_OPEN = 2;
	private List<DeviceInfo> devList = new ArrayList<DeviceInfo>();
	private DevManageAdapter devAdapter;
	private ListView devListView;
	DatabaseHelper dbHelper;
	/**
	 * Index into devList of the long-pressed row, taken from the context menu info id; it is -1
	 * until the first long press.
	 */
	private int myLocation = -1;
	/**
	 * Device of the long-pressed row, captured in onCreateContextMenu so that
	 * onContextItemSelected and the delete dialog act on it.
	 */
	private DeviceInfo curCtlDevInfo;
	private SelectJXJListPopupWindow menuWindow; // 弹出框

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 505 is posted by onActivityResult after a successful add and refetches the list; for
			// 2002 and 2003, arg1 is used as a row position in devList.
			switch (msg.what) {

			case 505:
				showLoginingDialog();
				JNMLib_JNI.NML_N_GetDevList(Constants.DEVICELIST_PATH);
				break;
			case 2002:
				funcBufang(msg.arg1);
				break;
			case 2003:
				startIntent(msg.arg1);
			default:
				break;
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_NAME")) {
				int eventType = intent.getIntExtra("eventType", 0);
				// 301 dismisses the progress dialog and reloads rows from the cache; it relies on
				// showLoginingDialog having run first, since m_pDialog is only assigned there.
				if (eventType == 301) {
					m_pDialog.dismiss();
					loadDeviceInfoList();
				} else if (eventType == 400) {
					// 400 and 401 only repaint, because the rows read the same DeviceInfo objects
					// that other code mutates.
					devAdapter.notifyDataSetChanged();
				} else if (eventType == 401) {
					devAdapter.notifyDataSetChanged();
				} else if (eventType == 502) {
					String data = intent.getStringExtra("data");
					upDataDefence(data);
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dev_list);
		init();
		initViews();
	}

	public void init(){
		dbHelper = new DatabaseHelper(this);
		// Makes sure the SD card root folder exists; mkdir creates only the last folder in the
		// path.
		File mFile = new File(Constants.SDCardRoot);
		if (!mFile.exists()) {
			mFile.mkdir();
		}
		// In floating-view mode nothing is fetched here, and the list is filled from the cache in
		// onResume.
		if(!TApplication.isFloatView){
			showLoginingDialog();
			JNMLib_JNI.NML_N_GetDevList(Constants.DEVICELIST_PATH);
		}
		
	}
	
	public void initViews(){
		mActionBarTitle.setText(R.string.actionbar_title_vidiolist);
		mActionBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuWindow(DevListActivity.this);
			}
		});
		devListView = (ListView) findViewById(R.id.devManageView);
		// The adapter must exist before loadDeviceInfoList runs in onResume, because that method
		// notifies it.
		devAdapter = new DevManageAdapter(this, devList, devListView, mHandler);
		devListView.setAdapter(devAdapter);
		registerForContextMenu(devListView);
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.dev_list_button_add));
		list.add(getResources().getString(R.string.dev_list_button_exit));
		menuWindow = new SelectJXJListPopupWindow(DevListActivity.this, list,
				new AdapterView.OnItemClickListener() {

					/**
					 * 弹出框
					 */
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						menuWindow.dismiss();
						switch (position) {
						case 0:
							if(!TApplication.isFloatView){
								goAddDevice(v);
							}else{
								sendMyToast(R.string.security_toast_close_float);
							}									
							break;
						case 1:
							if(!TApplication.isFloatView){
								exit();
							}else{
								sendMyToast(R.string.security_toast_close_float);
							}
							
							break;
						default:
							break;
						}
					}

				});
	}
	public void startIntent(int position){
		// Out-of-range positions are ignored, and only devices whose isLogin is nonzero open.
		if (position >= 0 && position < devList.size()) {
			DeviceInfo deviceInfo = devList.get(position);
			if(deviceInfo.getIsLogin()!=0){
				if(TApplication.isFloatView){
					sendMyToast(R.string.security_toast_close_float);
				}else{
					Intent intent = new Intent();
					intent.putExtra("id", deviceInfo.getId());
					intent.setClass(DevListActivity.this, VideoActivity.class);
					// Started for a result so that returning with REQUEST_CODE_OPEN repaints the
					// rows.
					startActivityForResult(intent, REQUEST_CODE_OPEN);
				}
			}		
		}
		
	}
	public void loadDeviceInfoList() {
		// addAll copies references, so devList and Constants.DEV_INFOS share DeviceInfo objects,
		// and edits made through devList change the cached entries.
		devList.clear();
		devList.addAll(Constants.DEV_INFOS);
		for (DeviceInfo devInfo : devList) {
			devInfo.getAlarm();
		}
		devAdapter.notifyDataSetChanged();
	}

	public void funcBufang(int position) {
		if (position >= 0 && position < devList.size()) {
			DeviceInfo devInfo = devList.get(position);
			// Inverts the arming flag, so a disarmed device (false) becomes armed (true) before
			// setAlarm is called on it; the adapter is not notified here.
			boolean flag = !devInfo.getDefence();
			
			devInfo.setDefence(flag);
			devInfo.setAlarm();
		}
	}

	public void upDataDefence(String data) {
		try {
			JSONObject jsonObject = new JSONString(data).getObject();
			// Payloads without ioEnable are ignored and trigger no repaint.
			if (jsonObject.has("ioEnable")) {
				boolean b = true;
				// Any value other than the string "0", such as "1" or "2", counts as armed.
				if ("0".equals(jsonObject.getString("ioEnable"))) {
					b = false;
				}
				String devId = jsonObject.getString("devID");
				// Only the first device whose id equals devID is handled, because the loop breaks
				// after it.
				for (DeviceInfo devInfo : devList) {
					if (!devInfo.getId().equals(devId)) {
						continue;
					}
					// When a change is pending, the routing fields are stripped and the remaining
					// alarm parameters are sent back with the local flag and week days. Otherwise
					// the local flag mirrors the reported state; for example, ioEnable "0" sets
					// defence to false.
					if(devInfo.isDefenceStart()){
						devInfo.setDefenceEnd();
						jsonObject.remove("eventType");
						jsonObject.remove("dataType");
						jsonObject.remove("resultCode");
						jsonObject.remove("devID");
						jsonObject.remove("chnNum");
						jsonObject.put("ioEnable", devInfo.getDefence()?"1":"0");
						jsonObject.put("weekDay", devInfo.getAlarmWeek());
						Log.d("path", "data>>  "+jsonObject.toString() + " ");
						// The type JSON selects the SetIoAlarmParameter request, and the device's
						// channel index picks the channel to write.
						JNMLib_JNI.NML_N_SetParam(devInfo.getId(), "{\"type\":\"SetIoAlarmParameter\"}", jsonObject.toString(), devInfo.getChnIndex());
						// 此处布防成功提示
						sendMyToast(devInfo.getDefence()?R.string.probe_toast_bufang_ok:R.string.probe_toast_chefang_ok);
					}else{
						devInfo.setDefence(b);
					}
					
					break;
				}
				// Repaints even when no device matched devID.
				devAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示获取数据的进度框
	 */
	private void showLoginingDialog() {
		// Each call builds a new dialog and replaces the reference to any earlier one.
		m_pDialog = new ProgressDialog(this);

		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage("正在获取数据...");
		m_pDialog.setIndeterminate(false);

		m_pDialog.show();

	}
	
	  public void showMenuWindow (Activity context) {
		    // 显示窗口
		    // 设置layout在PopupWindow中显示的位置
			 View titlebutton = context.findViewById(R.id.actionbar_right);
			 // With a popup 300 px wide and a button 80 px wide, the offset is 230. Showing at
			 // -230 places the popup's right edge 10 px inside the button's right edge.
			 int xoffInPixels = menuWindow.getWidth() - titlebutton.getWidth() + 10;
			 menuWindow.showAsDropDown(titlebutton, -xoffInPixels, 0);  
		  }

	@Override
	public void onResume() {
		Log.i(TAG, "+++++++++++DevListActivity===>onResume");
		// Rows are rebuilt on every resume, so changes made in other screens to the cache show up
		// here.
		loadDeviceInfoList();
		registerBoradcastReceiver();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "++++++++++返回事件");
		// Logs out of the native library only outside floating-view mode.
		if(! TApplication.isFloatView){
			JNMLib_JNI.NML_N_Logout();
		}
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "+++++++++++DevListActivity===>onStop");
		// Pairs with the registration in onResume.
		unregisterReceiver(mBroadcastReceiver);
		super.onStop();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Switches on the item order, which matches the id because both are set to the same value
		// in onCreateContextMenu.
		switch (item.getOrder()) {
		case 0:
			Intent intent = new Intent();
			intent.putExtra("editDevObj", curCtlDevInfo);
			// 设备编号
			intent.putExtra("location", myLocation);
			intent.setClass(this, ModDeviceActivity.class);
			startActivity(intent);
			break;
		case 1:
			new AlertDialog.Builder(this)
					.setTitle(R.string.alert)
					.setIcon(R.drawable.alert)
					.setMessage(R.string.delMsg)
					// 设置内容
					.setPositiveButton(R.string.btnSure,// 设置确定按钮
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 删除原数据
									dbHelper.deleteDeviceInfo(curCtlDevInfo
											.getLocalId() + "");
									// 删除list表
									devList.remove(myLocation);

									// Runs after the database row and the list entry are removed,
									// so the native local list also drops this device.
									String paramData = MyUtil.getDevInfoByJson(curCtlDevInfo,
											3);
									// 本地删除设备信息
									JNMLib_JNI.NML_N_EditLocalDevList(paramData);
									Log.i(TAG, "===========" + paramData);
									// 刷新缓存列表
									MyUtil.loadDeviceInfoList(dbHelper);
									// The cache is reloaded from the database first, so the
									// rebuilt rows leave out the deleted device.
									loadDeviceInfoList();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.show();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// 通過menuInfo获得目前被長按的listView項目位置,然後動態標題
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Uses the adapter's item id as an index into devList, which holds only while id equals
		// the row position.
		myLocation = (int) adapterContextMenuInfo.id;
		menu.setHeaderTitle(R.string.devOperate);
		menu.add(0, 0, 0, R.string.updDev);
		menu.add(0, 1, 1, R.string.delDev);
		curCtlDevInfo = devList.get(myLocation);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public void exit() {
		SharedPreferences loginInfo = getSharedPreferences("login_info",
				MODE_PRIVATE);
		 SharedPreferences.Editor editor = loginInfo.edit();
		 // Only the saved password is blanked, and the other login_info entries are kept.
		 editor.putString("password", "");
		 editor.commit();
		JPushRegisterUtil mJPushRegisterUtil = new JPushRegisterUtil(DevListActivity.this);
		// Push registration is restarted before the screen finishes.
		mJPushRegisterUtil.startRegister();
		finish();
	}

	public void goAddDevice(View view) {
		Intent mIntent = new Intent();
		mIntent.setClass(DevListActivity.this, AddDeviceActivity.class);
		startActivityForResult(mIntent, REQUEST_CODE_ADD);
	}

	// 注册一个广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_NAME");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_ADD:
				if (resultCode == RESULT_OK) {
					// After a one-second delay, message 505 shows the dialog and requests the list
					// again; if the add screen is cancelled, no refetch happens.
					mHandler.sendEmptyMessageDelayed(505, 1000);
				}
				break;
			case REQUEST_CODE_OPEN:
				// Repaints whatever result code the video screen returns.
				devAdapter.notifyDataSetChanged();
				break;
		}
	}


}

/*
 * Shows the devices of one room category as a set of four-column grid pages, one page and tab per
 * area, and keeps them in step with state lines coming back over the socket. onCreate loads all
 * areas, builds the views, then switchView reads the panel_type extra to pick the header, the
 * title and the area-name list, and initDevices builds the pages and sends the first state
 * request. Every request goes through SocketThreadManager with inHandler as its callback;
 * inHandler passes STATE replies to showDevices, which updates the shown page's items, and SENSOR
 * replies to showSensor, which fills the header and, while isSelf is set, sends the next sensor
 * query. Page changes, onRestart and returns from a detail screen all resend the state request for
 * mPosition.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.cs_home.adapter.AppAdapter;
import com.galmelia.cs_home.adapter.MyViewPagerAdapter;
import com.galmelia.cs_home.model.AreaModel;
import com.galmelia.cs_home.model.DeviceModelAll;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.SocketThreadManager;
import com.galmelia.cs_home.util.Util;
import com.galmelia.cs_home.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PanelRoomActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mHeaderLayout;
	private TextView mTempTxt, mHumidityTxt,mAirTxt,mLightTxt;
	private TextView mTempIconTxt, mHumidityIconTxt, mAirIconTxt, mSensorTxt;

	private ArrayList<HashMap<String, Object>> deviceArr;
	private PagerSlidingTabStrip panel_tabs;
	private ViewPager viewPager;
	/**
	 * Set when a sensor query starts from this screen; while it is true, SENSOR replies of types 1
	 * to 3 each send the next query, and type 4 clears it.
	 */
	boolean isSelf = false;
	int lastY = 0;
	
	/**
	 * Holds the last command or request sent from this screen.
	 */
	public String message = "";

	/**
	 * All areas from the database, read once in onCreate; initDevices turns area names into IDs by
	 * searching this list.
	 */
	List<AreaModel> areaList = new ArrayList<AreaModel>();
	/**
	 * Index of the page shown; it indexes areaIDlist and the keys of devStateMap and devPageMap,
	 * and initDevices resets it to 0.
	 */
	private int mPosition = 0;

	/**
	 * Area names of the chosen category, one per page and tab, and the tab titles; null when the
	 * panel_type extra matched no case, which showDevices checks.
	 */
	private List<String> areaNamelist;
	/**
	 * One area ID per page in page order, or -1 where no unused area matched that page's name.
	 */
	private List<Integer> areaIDlist;
	/**
	 * Each value is the same list object the page's AppAdapter was built on, so showDevices can
	 * change its maps in place and then only needs notifyDataSetChanged.
	 */
	private HashMap<String, Object> devStateMap;
	private HashMap<String, Object> devPageMap;
	private List<GridView> gridlist = new ArrayList<GridView>();
	private MyViewPagerAdapter adapter;
	/**
	 * -1 when the shown area has no sensor; set by sendPageChange and read by the delayed query
	 * and by showSensor's follow-up queries.
	 */
	private int sensorID;
	
	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_new);
		context = this;
		// Must run before switchView, because initDevices matches the category's area names
		// against this list.
		areaList = DBDataHelper.instance().getAllAreaIDName();
		// initView comes first because the show methods use mHeaderLayout, and sendPageChange uses
		// mSensorTxt and the tab strip.
		initView();
		switchView();
	}

	/** Runs the delayed sensor query; onDestroy cancels a query still pending. */
	private Handler handler = new Handler();

	// Queries the area's sensor after a 5 second delay
	private void showSensor(){
        Runnable r=new Runnable() {   
                  
                public void run() {   
                	// sensorID is read when the runnable runs, not when it is posted, so a page
                	// change within the 5 seconds queries the new page's sensor, or nothing if
                	// that area has none.
                	if(sensorID != -1){
        				// The last field starts at 1; showSensor sends 2, 3 and 4 as the replies
        				// of types 1, 2 and 3 arrive.
        				message = "*JOYRILL*COMMAND*56*" + sensorID + "*1*CRC#";
        				SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
        				isSelf = true;
        			}   
                }   
        };   
  
        handler.postDelayed(r, 5*1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Asks again for the states of the area shown.
		message = "*JOYRILL*STATE*2*" + areaIDlist.get(mPosition) + "*CRC#";
		SocketThreadManager.sharedInstance().sendMsg(message, inHandler);

	}
	private void initView() {
		mHeaderLayout = (LinearLayout) findViewById(R.id.panel_header);

		mTempTxt = (TextView) findViewById(R.id.lbl_temp);
		mTempIconTxt = (TextView) findViewById(R.id.lbl_temp_icon);
		mAirTxt=(TextView) findViewById(R.id.lbl_air);
		mLightTxt=(TextView) findViewById(R.id.lbl_light);
		mHumidityTxt = (TextView) findViewById(R.id.lbl_humidity);
		mSensorTxt=(TextView) findViewById(R.id.btn_sensor);
		

		panel_tabs = (PagerSlidingTabStrip) findViewById(R.id.panel_tabs);
		panel_tabs.setIndicatorColorResource(R.color.panel_indicator_fore);
		// Indicator height and text size both go through dip2px, so the strip receives them in
		// pixels.
		panel_tabs.setIndicatorHeight(Util.dip2px(this, 3));
		panel_tabs.setDividerColorResource(android.R.color.transparent);
		panel_tabs.setUnderlineHeight(0);
		panel_tabs.setUnderlineColorResource(android.R.color.transparent);
		panel_tabs.setTextSize(Util.dip2px(this, 18));

		viewPager = (ViewPager) findViewById(R.id.panel_pager);
		// The listener is set on the tab strip, which initDevices binds to the pager with
		// setViewPager.
		panel_tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting the page already shown sends nothing, so page 0 after a rebuild is not
				// requested twice; initDevices sends that request itself.
				if (position != mPosition) {
					mPosition = position;
					sendPageChange(mPosition);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	private void sendPageChange(int pos)
	{
			// pos indexes areaIDlist, which holds one area ID per page.
			message = "*JOYRILL*STATE*2*" + areaIDlist.get(pos) + "*CRC#";
			SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
			
			sensorID =  DBDataHelper.instance().getSensorIdInArea(areaIDlist.get(pos));
			// The sensor label is shown, and disabled, only when the area has no sensor; when it
			// has one the label is hidden and a delayed query is scheduled. For example pos 1 with
			// areaIDlist [7, 12] asks for area 12's states and then looks up the sensor in area
			// 12.
			if(sensorID == -1){
				mSensorTxt.setVisibility(View.VISIBLE);
				mSensorTxt.setEnabled(false);
			}else{
				mSensorTxt.setVisibility(View.GONE);
				mSensorTxt.setEnabled(true);
				showSensor();
			}
	}
	
	/**
	 * panelType uses the same codes as switchView; each show method passes its own code.
	 */
	private void initSpinner(int panelType)
	{
		switch(panelType)
		{
		case 1:
			areaNamelist = DBDataHelper.instance().getLivingRoomName();
			break;
		case 2:
			areaNamelist = DBDataHelper.instance().getBedRoomName();
			break;
		case 3:
			areaNamelist = DBDataHelper.instance().getKitchenName();
			break;
		case 4:
			areaNamelist = DBDataHelper.instance().getOtherName();
			break;
		case 8:
			areaNamelist = DBDataHelper.instance().getMediaName();
			break;
		case 9:
			areaNamelist = DBDataHelper.instance().getPersonalName();
			break;
		}
		initDevices();

	}
	/**
	 * Builds one grid page per area name. devStateMap maps the page index to the grid's item maps and
	 * devPageMap maps it to the grid's adapter, so two areas sharing a name keep their own entries.
	 */
	private void initDevices() {
		areaIDlist = new ArrayList<Integer>();
		devStateMap = new HashMap<String, Object>();
		devPageMap = new HashMap<String, Object>();
		// 重新建页时从第一页开始, 旧的页不留
		gridlist = new ArrayList<GridView>();
		mPosition = 0;

		DeviceModelAll device;
		HashMap<String, Object> map;
		List<HashMap<String, Object>> sourceArr;
		List<DeviceModelAll> devicelist;
		for (int k = 0; k < areaNamelist.size(); k++) {
			String areaName = areaNamelist.get(k);
			// For example names ["Bed", "bed"] with areas (3, "BED") and (5, "bed") give
			// areaIDlist [3, 5]. If no unused area matches, -1 stays, the page gets only devices
			// whose area ID is -1, and sendPageChange requests area -1.
			int areaID =  -1;
			for(int i = 0; i < areaList.size(); i++){
				String strName = areaList.get(i).getAreaName();
				// Matching ignores case. Each page takes the first matching area that no earlier
				// page took, and areaIDlist gets exactly one ID per page.
				if(strName.equalsIgnoreCase(areaName) && !areaIDlist.contains(areaList.get(i).getAreaID())) {
					areaID = areaList.get(i).getAreaID();
					break;
				}
			}
			areaIDlist.add(areaID);
			
			// Devices of this area, without the sensor (type 56)
			devicelist = new ArrayList<DeviceModelAll>();
			// The full device list is scanned once per page.
			for(DeviceModelAll dev : DBDataHelper.instance().devices){
				if(areaID == dev.getAreaID() && 56 != dev.getDeviceType())
				devicelist.add(dev);
			}
			
			sourceArr = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < devicelist.size(); i++) {
				device = devicelist.get(i);
				map = new HashMap<String, Object>();
				// Each item map holds two keys: the icon resource chosen from type, state and name
				// with a default drawable, and the device itself; showDevices and the click
				// listener read both.
				map.put("icon", TApplication.getIconResource(
									device.getDeviceType(), device.getState(),
									device.getDeviceName(),
									R.drawable.device_curtain_true));
				map.put("device", device);
				sourceArr.add(map);
			}
			devStateMap.put(String.valueOf(k), sourceArr);
			GridView appPage = new GridView(this);
			AppAdapter appAdapter = new AppAdapter(this, sourceArr);
			appPage.setAdapter(appAdapter);
			appPage.setNumColumns(4);
			// The listener keeps page index k so a click can look up that page's area name.
			appPage.setOnItemClickListener(new MyItemClickListener(k));
			gridlist.add(appPage);
			devPageMap.put(String.valueOf(k), appAdapter);
		}
		// With no area names, no adapter is set, no state request is sent and the pager stays
		// empty.
		if(areaNamelist.size() > 0)
		{
			adapter = new MyViewPagerAdapter(this, gridlist,
					areaNamelist);
			viewPager.setAdapter(adapter);

			// sendPageChange(0) is called directly because the page listener ignores position 0,
			// which already equals mPosition.
			viewPager.setCurrentItem(0);
			sendPageChange(0);
			panel_tabs.setViewPager(viewPager);
		}
	}

	public class MyItemClickListener implements AdapterView.OnItemClickListener {

		private int mPage;

		public MyItemClickListener(int page) {
			mPage = page;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
			DeviceModelAll device = (DeviceModelAll) map.get("device");
			
			// msg mirrors a STATE reply: what is 1 and obj is a line inHandler splits into
			// devID:state, for example "*STATE*9:255;#" for device 9; it goes to sendDefaultMsg
			// together with inHandler before the command is sent.
			Message msg = new Message();
			msg.what = 1;
			String devName = device.getDeviceName();
			int devID = device.getId();
			int devType = device.getDeviceType();
			int devState = device.getState();
			// Device types not listed here do nothing on click.
			switch (devType) {
			case 10:
			case 11:
				// Types 10 and 11 toggle: any non-zero state, for example 128, sends 0, and state
				// 0 sends 255.
				if(devState != 0){
					message = "*JOYRILL*COMMAND*" + devType + "*" + devID + "*0*CRC#";
					msg.obj = "*STATE*" + devID + ":0;#";
				}else{
					message = "*JOYRILL*COMMAND*" + devType + "*" + devID + "*255*CRC#";
					msg.obj = "*STATE*" + devID + ":255;#";
				}
				SocketThreadManager.sharedInstance().sendDefaultMsg(msg, inHandler).sendMsg(message, inHandler);
				break;
			case 21:
				// The title passed on is the area name joined directly to the device name with no
				// separator; request code 1 makes onActivityResult refresh this page on return.
				switchActivity(devType,devID,FunctionSocketActivity.class, devState, areaNamelist.get(mPage)+devName);
				break;
			case 31:
			case 32:
			case 33:
			case 34:
				switchActivity(devType,devID,FunctionGearActivity.class, devState, areaNamelist.get(mPage)+devName);
				break;
			case 41:
				switchActivity(devType,devID,FunctionElectricalActivity.class, devState, areaNamelist.get(mPage)+devName);
				break;
			case 42:
				switchActivity(devType,devID,FunctionElectricalActivity.class, devState, areaNamelist.get(mPage)+devName);
				break;
			case 43:
				switchActivity(devType,devID,FunctionElectricalActivity.class, devState, areaNamelist.get(mPage)+devName);
				break;
			// Type 51 toggles the same way as types 10 and 11.
			case 51:
				if(devState != 0){
					message = "*JOYRILL*COMMAND*" + devType + "*" + devID + "*0*CRC#";
					msg.obj = "*STATE*" + devID + ":0;#";
				}else{
					message = "*JOYRILL*COMMAND*" + devType + "*" + devID + "*255*CRC#";
					msg.obj = "*STATE*" + devID + ":255;#";
				}
				SocketThreadManager.sharedInstance().sendDefaultMsg(msg, inHandler).sendMsg(message, inHandler);
				break;
			// Types 15, 13 and 14 use the three-argument switchActivity inherited from
			// BaseActivity, so they do not receive the state and name extras set by the
			// five-argument version here.
			case 15:
				switchActivity(devType,devID,ColorPickActivity.class);
				break;
			case 13:
			case 14:
				switchActivity(devType,devID,FunctionDimmerActivity.class);
				break;
			case 55:
				switchActivity(devType,devID, PersonalKeyActivity.class, devState, areaNamelist.get(mPage)+devName);
				break;
			}
		}
	}

	/**
	 * Applies id:state entries to the items of the shown page only; entries for devices on other
	 * pages are ignored. Matching uses the prefix id plus ":", so "12:255" updates device 12 but
	 * not device 1 or 120, sets its state to 255 and picks a new icon. If two entries name the
	 * same device, the later one wins.
	 */
	private void showDevices(String[] devState) {
		if (areaNamelist != null) {
			String page = String.valueOf(mPosition);
			
			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> sourceArr = 
					(List<HashMap<String, Object>>) devStateMap.get(page);
			DeviceModelAll device;
			String devName;
			int devID;
			int devType;
			for (int j = 0; j < devState.length; j++) {	
				for (HashMap<String, Object> map : sourceArr) {
					device = (DeviceModelAll) map.get("device");
					devID = device.getId();
					devName = device.getDeviceName();
					devType = device.getDeviceType();
					if(devState[j].startsWith(devID+":")){
						String state = devState[j].substring(devState[j].indexOf(":") + 1);
						device.setState(Integer.valueOf(state));
						map.put("icon",
								TApplication.getIconResource(
									  				devType,Integer.valueOf(state),devName, R.drawable.device_curtain_true));
					}
				}
			}

			// Keeps the pager on mPosition and redraws the tabs and the grid from the updated
			// maps.
			viewPager.setCurrentItem(mPosition);
			panel_tabs.notifyDataSetChanged();
			((AppAdapter)devPageMap.get(page)).notifyDataSetChanged();
		}
	}

	/**
	 * line arrives with the SENSOR marker and "#" removed, and its type is the text between the
	 * first and last colon. Types 1 and 2 take the text after the last colon up to the first "-"
	 * as the whole part and the last character as one decimal digit, shown only when not 0:
	 * "a:1:23-5" shows 23.5 and "a:1:23-0" shows 23. Types 3 and 4 show the integer after the
	 * first "-".
	 */
	private void showSensor(int type, String line){
		String whole;
		int value;
		
		switch (type) {
		case 1:
			if(isSelf)
			{
				message = "*JOYRILL*COMMAND*56*" + sensorID + "*2*CRC#";
				SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
			}
			whole = line.substring(line.lastIndexOf(":")+1,line.indexOf("-"));
			value = Integer.valueOf(line.substring(line.length() - 1));
			if(value == 0){
				mTempTxt.setText(whole);
			}else{
				mTempTxt.setText(whole + "." + value);
			}
			break;
		case 2:
			if(isSelf)
			{
				message = "*JOYRILL*COMMAND*56*" + sensorID + "*3*CRC#";
				SocketThreadManager.sharedInstance().sendMsg(message, inHandler);

			}
			whole = line.substring(line.lastIndexOf(":")+1,line.indexOf("-"));
			value = Integer.valueOf(line.substring(line.length() - 1));
			if(value == 0){
				mHumidityTxt.setText(whole);
			}else{
				mHumidityTxt.setText(whole + "." + value);
			}
			break;
		case 3:
			if(isSelf)
			{
				message = "*JOYRILL*COMMAND*56*" + sensorID + "*4*CRC#";
				SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
			}
			value = Integer.valueOf(line.substring(line.indexOf("-")+1,line.length()));
			mLightTxt.setText("" + value);
			break;
		
		case 4 :
			value = Integer.valueOf(line.substring(line.indexOf("-")+1,line.length()));
			mAirTxt.setText("" + value);
			// Type 4 ends the chain, so later SENSOR replies send no more queries until
			// showSensor() sets isSelf again.
			isSelf = false;
			break;
		}
	}
	/**
	 * Acts only on what 1, whose obj is either a reply line or the mirrored STATE line built by a
	 * click. A line that contains both STATE and SENSOR is passed to both branches.
	 */
	private Handler inHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String line = msg.obj.toString();
				Log.d("path", "handle " + line);
				if (line != null && line.trim().length() > 0) {
					if (line.contains("STATE")) {
						// The longer STATE prefix is removed before "*STATE*", because removing
						// "*STATE*" first would leave the rest of that prefix in front.
						// "*STATE*9:255;#" becomes "9:255;" and splits into ["9:255"], since split
						// drops the trailing empty string.
						String stateLine = line.replace("*JOYRILL*STATE*", "");
						stateLine = stateLine.replace("*STATE*", "");
						stateLine = stateLine.replace("#", "");
						String[] devState = stateLine.split(";");
						showDevices(devState);	
					}
					
					if (line.contains("SENSOR")) {
						line = line.replace("*SENSOR*", "");
						line = line.replace("#", "");
						// For example "a:2:40-5" gives type 2; the same stripped line is passed on
						// so showSensor can read the value.
						int type = Integer.parseInt(line.substring(line.indexOf(":") + 1, line.lastIndexOf(":")));
						showSensor(type,line);
					}
				}
				break;
			}
		}
	};
															

	/**
	 * Handles the action-bar buttons and the shortcut popup; shortcutView and the action-bar views
	 * come from BaseActivity. Each shortcut action also closes the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			onBackPressed();
			break;
		case R.id.actionbar_right:
			if (shortcutView.isShowing()) {
				shortcutView.dismiss();
			} else {
				shortcutView.showAsDropDown(v);
			}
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
		case R.id.shortcut_imgbtn_personal:
			// Rebuilds this screen's pages for the personal category (code 9) instead of starting
			// another activity.
			showPersonal();
			shortcutView.dismiss();
			break;
		case R.id.shortcut_imgbtn_close:
			shortcutView.dismiss();
			break;
		}
	}

	private void switchView() {
		// A missing extra gives 0, which matches no case, so no pages are built and areaNamelist
		// stays null.
		int panelType = getIntent().getIntExtra("panel_type", 0);

		switch (panelType) {
		case 1:
			showLivingRoom();
			break;
		case 2:
			showBedRoom();
			break;
		case 3:
			showKitchen();
			break;
		case 9:
			showPersonal();
			break;
		case 4:
			showOther();
			break;
		case 8:
			showMedia();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showLivingRoom() {
	
		mHeaderLayout.setBackgroundResource(R.drawable.panel_livingroom_bg);
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_livingroom));
		initSpinner(1);
	}

	@SuppressLint("NewApi")
	private void showBedRoom() {
		mHeaderLayout.setBackgroundResource(R.drawable.panel_bedroom_bg);
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_bedroom));
		initSpinner(2);
	}

	@SuppressLint("NewApi")
	private void showKitchen() {

		mHeaderLayout.setBackgroundResource(R.drawable.panel_kitchen_bg);
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_kitchen));
		initSpinner(3);
	}

	@SuppressLint("NewApi")
	private void showPersonal() {
		mHeaderLayout.setBackgroundResource(R.drawable.panel_personal_bg);
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_personal));
		// Only the personal category hides the right action-bar button.
		mActionBarRight.setVisibility(View.GONE);
		initSpinner(9);
	}

	@SuppressLint("NewApi")
	private void showOther() {
		mHeaderLayout.setBackgroundResource(R.drawable.panel_other_bg);
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_other));
		initSpinner(4);
	}

	@SuppressLint("NewApi")
	private void showMedia() {
		mHeaderLayout.setBackgroundResource(R.drawable.panel_media_bg);
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_media));
		initSpinner(8);
	}

	/**
	 * Extras are the type as "item", the device ID as "cmd", the state, and the title as
	 * "devname"; request code 1 makes onActivityResult resend the state request for the current
	 * page.
	 */
	private void switchActivity(int devTypeID,int devID,Class<?> target, int state, String deviceName)
	{
		Intent intent=new Intent(this, target);
		intent.putExtra("item",devTypeID);
		intent.putExtra("devname", deviceName);
		intent.putExtra("cmd", devID);
		intent.putExtra("state",state);
		startActivityForResult(intent, 1);
	}
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult>>>>");
		switch (requestCode) {
		case 1:
			// Requests the states again and schedules a new sensor query for the page shown, so
			// the grid reflects any change made on the detail screen.
			sendPageChange(mPosition);
			break;
		case 2:
			break;
		case 3:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Shows the light or electrical devices from DBDataHelper as pages of nine in a ViewPager, each
 * page a GridView with its own SimpleAdapter, and keeps their icons in step with device states
 * from the socket. The intent extra panel_type picks the set (6 lights, 7 electricals).
 * initDevices fills source and models in the same order, so an index into one matches the other,
 * and the pages show nine-item slices of source. A state query, and each light or switch toggle,
 * goes through SocketThreadManager with handler, whose replies showDevices parses to update models
 * and source maps before redrawing every page adapter.
 */
package com.galmelia.cs_home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.galmelia.cs_home.adapter.MyPagerAdapter;
import com.galmelia.cs_home.model.DeviceModelAll;
import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.SocketThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelDeviceActivity extends BaseActivity{
	
	private GridView mGrid;
	private LinearLayout linear;
	private ImageView mLogoImg;
	private ViewPager pager;
	private Bitmap bitmap;
	private ArrayList<View> views;
	public MyPagerAdapter pageAdapter;
	/**
	 * Index of the page on screen; item clicks add nine per earlier page to the grid position to
	 * find the model.
	 */
	private int currentPosition = 0 ;
	/**
	 * Devices in the same order as source, so entry k here is the device drawn by source entry k.
	 */
	private List<DeviceModelAll> models = new ArrayList<DeviceModelAll>();
	/**
	 * Nine-item slices from getSubList; they are views of source, so icon changes made through
	 * source show on the pages.
	 */
	private List<List<HashMap<String,Object>>> groups = new ArrayList<List<HashMap<String,Object>>>();
	/**
	 * Page-indicator dots, one per page, with the current page's dot yellow.
	 */
	private List<ImageView> images = new ArrayList<ImageView>();
	/**
	 * One adapter per page; all are notified after a state update because any page may hold the
	 * changed device.
	 */
	private List<SimpleAdapter> adapters = new ArrayList<SimpleAdapter>();
	private int panelType;
	private SimpleAdapter adapter;
	/**
	 * True until the user changes page, taps an item or the activity restarts; while true,
	 * createViews adds page dots and initDevices highlights the first one.
	 */
	private boolean firstEntry = true;
	private HashMap<String,Object> map;
	private ArrayList<HashMap<String,Object>> source = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Icons by position on a page (0 to 8) for a device whose state is 0; openResource is used for
	 * any other state.
	 */
	private int[] closeResource = {R.drawable.panel_light_false,
								  R.drawable.panel_light_false,
								  R.drawable.panel_light_false,
								  R.drawable.panel_light_false,
								  R.drawable.panel_light_false,
								  R.drawable.panel_light_false,
								  R.drawable.panel_light_false,
								  R.drawable.panel_light_false,
								  R.drawable.panel_light_false
	};
	private int[] openResource = {R.drawable.panel_light_true,
								  R.drawable.panel_light_true,
								  R.drawable.panel_light_true,
								  R.drawable.panel_light_true,
								  R.drawable.panel_light_true,
								  R.drawable.panel_light_true,
								  R.drawable.panel_light_true,
								  R.drawable.panel_light_true,
								  R.drawable.panel_light_true
	};
	/**
	 * Last command string built for the socket; the state query is sent on create and on restart.
	 */
	public String message= "";
	/**
	 * Order matters: switchView sets panelType, which initDevices reads, and the state query goes
	 * out only after source is filled, so replies have rows to update.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_device);
		initView();
		switchView();
		addListener();
		initDevices();
		message = "*JOYRILL*STATE*4**CRC#";
		SocketThreadManager.sharedInstance().sendMsg(message,handler);
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager_device);
		mLogoImg = (ImageView) findViewById(R.id.img_device_logo);
		linear = (LinearLayout) findViewById(R.id.linear_device);
	}

	private void switchView() {
		// A missing extra gives 0, which matches no case, leaving header and title unchanged and
		// initDevices with no devices.
		panelType = getIntent().getIntExtra("panel_type", 0);
		switch (panelType) {
		case 6:
			showLights();
			break;
		case 7:
			showElects();
			break;
		}
	}

	private void addListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				firstEntry = false;
				currentPosition = position;
				for(int i=0;i<images.size();i++){
					if(position == i){
						images.get(i).setImageResource(R.drawable.panel_page_yellowpoint);
					}else {
						images.get(i).setImageResource(R.drawable.panel_page_blackpoint);
					}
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

	private void showLights() {
		bitmap = BitmapUtil.readBitmap(this, R.drawable.header_bg_light);
		mLogoImg.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_light));
	}
	
	private void showElects() {
		bitmap = BitmapUtil.readBitmap(this, R.drawable.header_bg_electrical);
		mLogoImg.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap));
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_electrical));
	}

	
	private void initDevices() {
		// The old groups are views of source, so groups is replaced below once source is
		// refilled.
		source.clear();
		models.clear();
		groups.clear();
		switch (panelType) {
		case 6:
				for(DeviceModelAll device:DBDataHelper.instance().lightDecives){
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("icon", getIconResource(device,0));
					map.put("name", device.getAreaName()+"-"+device.getDeviceName());
					source.add(map);
					models.add(device);
				}
			break;
		case 7:
				for(DeviceModelAll device:DBDataHelper.instance().ElectricalsDecives){
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("icon", TApplication.getIconResource(device.getDeviceType(), device.getState(), device.getDeviceName(), R.drawable.panel_electrical_nomal));
					map.put("name", device.getAreaName()+"-"+device.getDeviceName());
					source.add(map);
					models.add(device);
				}
			break;
		}
		groups = getSubList(source,9);
		
		// Same rounding up as getSubList, so pageCount equals groups.size(); e.g. 20 devices give
		// 2 + 1 = 3 pages, and 0 devices give 0 pages.
		int pageCount = source.size() % 9 == 0 ? source.size()/9 : source.size()/9 + 1;
		views = createViews(groups, pageCount);
		pageAdapter = new MyPagerAdapter(views);
		pager.setAdapter(pageAdapter);
		pager.setCurrentItem(currentPosition);
		//第一次进入
		if(firstEntry && images.size() > 0){
			images.get(0).setImageResource(R.drawable.panel_page_yellowpoint);
		}
	}
	
	/**
	 * Each entry is id:state, e.g. 5:255. The id is checked against the id set, then the device
	 * list is walked with count, which is also the row in source built from that same list; the
	 * model gets the new state and that row a new icon.
	 */
	private void showDevices(String[] devState){
		switch (panelType) {
		case 6:
			for(int i=0;i<devState.length;i++){
				// An entry without a colon or with a non-numeric part throws inside this try, so
				// only that entry is skipped.
				try{
					int devID = Integer.valueOf(devState[i].substring(0, devState[i].indexOf(":")));
					if(DBDataHelper.instance().lightDeciveIds.contains(devID)){
						int count = 0;
						for(DeviceModelAll model:DBDataHelper.instance().lightDecives){
							if(devID == model.getId()){
								String state  = devState[i].substring(devState[i].indexOf(":")+1);
								model.setState(Integer.valueOf(state));
								// source is null after onDestroy; then only the model state is
								// updated.
								if(source != null){
									// count%9 keeps the index inside the nine-entry icon arrays.
									source.get(count).put("icon", getIconResource(model,count%9));
									break;
								}
							}
							count++;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			for(SimpleAdapter adapter:adapters){
				adapter.notifyDataSetChanged();
			}
			break;
		case 7:
			for(int i=0;i<devState.length;i++){
				try{
					// A malformed entry throws, and only that entry is skipped, as for the lights.
					int devID = Integer.valueOf(devState[i].substring(0, devState[i].indexOf(":")));
					if(DBDataHelper.instance().ElectricalsDeciveIds.contains(devID)){
						int count = 0;
						for(DeviceModelAll model:DBDataHelper.instance().ElectricalsDecives){
							if(devID == model.getId()){
								String state  = devState[i].substring(devState[i].indexOf(":")+1);
								model.setState(Integer.valueOf(state));
								if(source != null){
									source.get(count).put("icon", TApplication.getIconResource(model.getDeviceType(), model.getState(), model.getDeviceName(), R.drawable.panel_electrical_nomal));	
									break;
								}
							}
							count++;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			for(SimpleAdapter adapter:adapters){
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * sum must not exceed groups.size(), since each page takes groups.get(i).
	 */
	private ArrayList<View> createViews(List<List<HashMap<String,Object>>> groups,int sum) {
		ArrayList<View> views = new ArrayList<View>();
		for(int i=0;i<sum;i++){
			views.add(createView(groups.get(i)));
			// Page dots are only added while firstEntry is still true, so they are created once. A
			// later rebuild would otherwise append a second set to linear.
			if(firstEntry){
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.panel_page_blackpoint);
				int displayWidth = TApplication.instance.getDisplayWidth(this);
				// Integer division sets dot size and spacing, e.g. a 1080-pixel width gives
				// 27-pixel dots 27 pixels apart.
				int size = (int)Math.floor(displayWidth/40);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
				lp.rightMargin = size;
				lp.gravity = Gravity.CENTER;
				linear.addView(imageView,lp);
				images.add(imageView);
			}
		}
		return views;
	}

	/**
	 * Each page gets its own GridView and SimpleAdapter bound to its slice; mGrid and adapter end
	 * up holding only the last page's, so the adapters list is what reaches them all.
	 */
	private View createView(List<? extends Map<String, ?>> source) {
		View view = LayoutInflater.from(this).inflate(R.layout.panel_device_gridview, null);
		mGrid = (GridView) view.findViewById(R.id.grid_device);
		mGrid.setOnItemClickListener(itemClickListener);
		adapter = new SimpleAdapter(this, source, R.layout.grid_item_panel_device,
				  new String[]{"icon","name"},new int[]{R.id.img_panel_device_icon,R.id.tv_panel_device_name});
		adapters.add(adapter);
		mGrid.setAdapter(adapter);
		return view;
	}
	
	/**
	 * count must be 0 to 8; state 0 picks the closed icon, any other state the open one.
	 */
	private int getIconResource(DeviceModelAll device, int count) {
		int iconResource;
		if(device.getState() == 0){
			iconResource = closeResource[count];
		}else{
			iconResource = openResource[count];
		}
		return iconResource;
	}
	
	/**
	 * 将一个list按每组groupNum个拆分成多个子list,主要通过偏移量来实现的
	 * @param <T>
	 * @param listObj
	 * @param groupNum
	 * @return
	 */
	public <T> List<List<T>> getSubList(List<T> listObj, int groupNum) {
	    // Example: 20 items with groupNum 9 give loopCount 3 and ranges 0-9, 9-18 and 18-20; an
	    // empty list gives no groups. groupNum must be positive as it divides. The results are
	    // subList views of listObj, so clearing listObj invalidates them.
	    List<List<T>> resultList = new ArrayList<List<T>>();
	    List<T> listObjSub;
	    int loopCount;
	    int startNum;
	    int endNum;
	    if(listObj.size() % groupNum == 0){
	    	loopCount = listObj.size()/groupNum;
	    }else{
	    	loopCount = listObj.size()/groupNum + 1;
	    }
	    for(int i= 0;i<loopCount;i++){
	    	startNum=i*groupNum;
	    	endNum=(i+1)*groupNum;
	    	// The last group ends at the list size, which shortens it when the size is not a
	    	// multiple of groupNum.
	    	if(i == loopCount - 1){
	    		endNum = listObj.size();
	    	}
	    	listObjSub = listObj.subList(startNum, endNum);
	    	resultList.add(listObjSub);
	    }
	    return resultList;
	}
	
	/**
	 * Shared by every page's grid, so position is relative to the tapped page.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			firstEntry = false;
			
			Message msg = new Message();
			msg.what = 1;
			// Page 1, cell 4 gives model index 1*9 + 4 = 13.
			DeviceModelAll device = models.get(currentPosition*9 + position);
			int type = device.getDeviceType();
			switch (panelType) {
			case 6:
				// Types 10 and 11 toggle: a non-zero state sends 0, state 0 sends 255.
				if(type >9 && type< 12){
					if(device.getState() != 0){
						message = "*JOYRILL*COMMAND*" + device.getDeviceType() + "*" + device.getId() + "*0*CRC#"; 
						// msg.obj carries the expected new state in the reply format the handler
						// parses, so showDevices can update the icon.
						msg.obj = "*STATE*" + device.getId() + ":0;#";
					}else{
						message = "*JOYRILL*COMMAND*" + device.getDeviceType() + "*" + device.getId() + "*255*CRC#";
						msg.obj = "*STATE*" + device.getId() + ":255;#";
					}
					SocketThreadManager.sharedInstance().sendDefaultMsg(msg,handler).sendMsg(message,handler);
				}else if(type >12 && type< 15){
					switchActivity(device.getDeviceType(),device.getId(),FunctionDimmerActivity.class);
				}else if(type ==15){
					switchActivity(device.getDeviceType(),device.getId(),ColorPickActivity.class);
				}
				break;
			case 7:
				if(type >20 && type< 23){
					// Types 21 and 22 open the socket screen only when the name contains the
					// command_chazuo string; otherwise the tap does nothing.
					if(device.getDeviceName().contains(getString(R.string.command_chazuo))){
						switchActivity(device.getDeviceType(),device.getId(),FunctionSocketActivity.class,device.getState(),device.getAreaName() + device.getDeviceName());
					}
				}else if(type >30 && type< 35){
					// Both branches open FunctionGearActivity with the same extras.
					if(device.getDeviceName().contains(getString(R.string.command_jiguan))){
						switchActivity(device.getDeviceType(),device.getId(),FunctionGearActivity.class,device.getState(),device.getAreaName() + device.getDeviceName());
					}else{
						switchActivity(device.getDeviceType(),device.getId(),FunctionGearActivity.class,device.getState(),device.getAreaName() + device.getDeviceName());
					}
				}else if(type == 41){
					switchActivity(device.getDeviceType(),device.getId(),FunctionElectricalActivity.class,device.getState(),device.getAreaName() + device.getDeviceName());
				}else if(type == 42){
					switchActivity(device.getDeviceType(),device.getId(),FunctionElectricalActivity.class,device.getState(),device.getAreaName() + device.getDeviceName());
				}else if(type == 43){
					switchActivity(device.getDeviceType(),device.getId(),FunctionElectricalActivity.class,device.getState(),device.getAreaName() + device.getDeviceName());
				}else if(type == 51){
					if(device.getState() != 0){
						message = "*JOYRILL*COMMAND*" + device.getDeviceType() + "*" + device.getId() + "*0*CRC#"; 
						msg.obj = "*STATE*" + device.getId() + ":0;#";
					}else{
						message = "*JOYRILL*COMMAND*" + device.getDeviceType() + "*" + device.getId() + "*255*CRC#";
						msg.obj = "*STATE*" + device.getId() + ":255;#";
					}
					SocketThreadManager.sharedInstance().sendDefaultMsg(msg,handler).sendMsg(message,handler);
				}else if(type == 55){
					//个人按键面板
					switchActivity(device.getDeviceType(),device.getId(),PersonalKeyActivity.class,device.getState(),device.getAreaName() + device.getDeviceName());
				}
				break;
			}
		}
	};
	
	 /**
	  * Runs on the thread that created the activity, so showDevices may touch the adapters here.
	  */
	 private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Only what 1 is handled. Example: *JOYRILL*STATE*5:255;7:0;# loses its prefix
					// and # to become 5:255;7:0;, and split drops the trailing empty item, giving
					// 5:255 and 7:0.
					String line = msg.obj.toString();
					Log.d("path", "handle " + line);
					if(line == null || line.trim().length() < 1 || !line.contains("STATE"))
						break;
					String[] devState = line.replace("*JOYRILL*STATE*", "").replace("*STATE*", "").replace("#", "").split(";");
					showDevices(devState);
					break;
				}
			}
		};
	
	/**
	 * Back from a detail screen, firstEntry is cleared and states are queried again so icons
	 * reflect changes made there.
	 */
	protected void onRestart() {
		super.onRestart();
		firstEntry = false;
		message = "*JOYRILL*STATE*4**CRC#";
		SocketThreadManager.sharedInstance().sendMsg(message,handler);
	}
	
	/**
	 * Extras: item holds the device type, devname the display name, cmd the device id and state
	 * the current state.
	 */
	private void switchActivity(int devTypeID,int devID, Class<?> target,int state,String deviceName) {
		Intent intent = new Intent(this, target);
		intent.putExtra("item",devTypeID);//设备类型
		intent.putExtra("devname",deviceName);// 设备名
		intent.putExtra("cmd", devID);
		intent.putExtra("state", state);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		source.clear();
		// source is nulled here, which is why showDevices checks it before writing icons.
		source = null;
	}
}

/*
 * Lets the user pick a device command for a voice phrase through three cascading lists: picking an
 * area fills the device list, and picking a device fills the command list. Each list shows maps
 * built from DBDataHelper's cached data, and each click stores the chosen id and clears the levels
 * below it. The OK button first asks the host activity to check the phrase, then requires all
 * three picks before sending type 2 data through onArticleSelected. On each onResume, the host's
 * deviceID and commandID are found again and replayed as delayed list clicks, so an entry being
 * edited shows as selected.
 */
package com.galmelia.cs_home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galmelia.cs_home.adapter.VoiceDeviceAdapter;
import com.galmelia.cs_home.model.AreaModel;
import com.galmelia.cs_home.model.CommandModel;
import com.galmelia.cs_home.model.DeviceModelAll;
import com.galmelia.cs_home.util.DBDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentDevice extends BaseFragment {
	private 	List<AreaModel>	areaList	=	new ArrayList<AreaModel>();
	/**
	 * Row data for the adapters. Each map holds name and id; device rows add type, and command
	 * rows add value.
	 */
	List<Map<String, ?>>	stringArea	=	new ArrayList<Map<String, ?>>();	//区域列表数据
	List<Map<String, ?>>	stringDevice	=	new ArrayList<Map<String, ?>>();	//设备列表数据
	List<Map<String, ?>>	stringCommand	=	new ArrayList<Map<String, ?>>();	//命令列表数据
	/**
	 * Scratch reference to the last clicked row, shared by all three click listeners.
	 */
	Map<String, ?>	map	=	null;
	VoiceDeviceAdapter	adapterArea,adapterDevice,adapterCommand;
	FragmentScene.OnHeadlineSelectedListener mCallback;
	private	View	viewFragment;
	private	LayoutInflater	inflater;
	private	Context	mContext;
	private	Button	btnOk;
	private	ListView	listArea,listDevice,listCommand;
	/**
	 * -1 means nothing is picked. The OK button checks the picks in the order area, device,
	 * command.
	 */
	private 	int		areaID	=	-1;
	private 	int		deviceID	=	-1;
	private 	int		deviceType	=	-1;				//设备类型
	private 	int		commandId	=	-1;
	private 	int		commandValue	=	-1;
	private		String	areaName	=	"";
	private		String	deviceName	=	"";
	private		String	commandName	=	"";
	private	static final	String	TAG	=	"FragmentDevice";
	/**
	 * The ids[0] value that the host's device-command branch handles.
	 */
	private	static final	int	TYPE_DEVICE	=	2;
	private	Handler	handler	=	new Handler();	//延时的模拟点击，界面销毁时取消
	@Override  
    public void onDestroy() {
		super.onDestroy();
		// Drops pending simulated clicks so none of them runs after the view is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater	=	inflater;
		viewFragment	=	inflater.inflate(R.layout.fragment_device, null);
		mContext	=	inflater.getContext();
		areaList	=	DBDataHelper.instance().getAllAreaIDName();
		// initDevice and initCommand fill nothing while areaID or deviceID is not positive.
		initArea();
		initDevice();
		initCommand();
		initViews();
		return viewFragment;
	}
	
	public void initArea(){
		stringArea.clear();
		// Rows follow DBDataHelper's order, and setItem later searches these row indexes.
		for (AreaModel area : areaList) {
			Map<String, Object>	m	=	new HashMap<String, Object>();
			m.put("name", area.getAreaName());
			m.put("id", area.getAreaID());
			stringArea.add(m);
    	}
	}
	
	public void initDevice(){
		stringDevice.clear();
    	if(areaID>0){
        	// Filters the whole cached device list by areaID rather than querying per area.
        	for (DeviceModelAll device:DBDataHelper.instance().devices) {
        		if(device.getAreaID()==areaID){
        			Map<String, Object>	m	=	new HashMap<String, Object>();
        			m.put("name", device.getDeviceName());
        			m.put("id", device.getId());
        			m.put("type", device.getDeviceType());
        			stringDevice.add(m);
        		}
    		}
    	}
	}
	
	public void initCommand(){
		stringCommand.clear();
    	// With no device picked (0 or below), the command list is left empty.
    	if(deviceID>0){
        	for (CommandModel model:DBDataHelper.instance().commands) {
        		if(model.getDeviceID()==deviceID){
        			Map<String, Object>	m	=	new HashMap<String, Object>();
        			m.put("name", model.getCommandDisName());
        			m.put("id", model.getId());
        			m.put("value", model.getCommandValue());
        			stringCommand.add(m);
        		}
    		}
    	}
	}
	
	/**
	 * 初始化区域、设备、命令列表及确定按钮
	 */
	public void initViews(){
        listArea	=	(ListView)viewFragment.findViewById(R.id.voice_area_list);
        adapterArea	=	new VoiceDeviceAdapter(getActivity(),stringArea,R.layout.list_item_voice_device);
        listArea.setAdapter(adapterArea);
        listArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterArea.setSelectedPosition(position);
				((FragmentActivityVoice)getActivity()).hideInput();
				map	=	stringArea.get(position);
				areaID = Integer.parseInt(map.get("id").toString());
				areaName	=	map.get("name").toString();
				// Picking an area drops the device and command picks. commandValue is left as it
				// is, but it is overwritten before commandId can be set again.
				deviceID = -1;
				deviceType = -1;
				commandId = -1;
				initDevice();
				adapterDevice.setSelectedPosition(-1);
				stringCommand.clear();
				adapterCommand.setSelectedPosition(-1);
			}
        });
         
        listDevice	=	(ListView)viewFragment.findViewById(R.id.voice_device_list);
        adapterDevice	=	new VoiceDeviceAdapter(getActivity(),stringDevice,R.layout.list_item_voice_device_mid);
        listDevice.setAdapter(adapterDevice);
        listDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterDevice.setSelectedPosition(position);
				((FragmentActivityVoice)getActivity()).hideInput();
				map	=	stringDevice.get(position);
				deviceID = Integer.parseInt(map.get("id").toString());
				deviceType = Integer.parseInt(map.get("type").toString());
				deviceName = map.get("name").toString();
				// A new device clears only the command pick; the area pick stays.
				commandId = -1;
				initCommand();
				adapterCommand.setSelectedPosition(-1);
				}
	      });
        
        listCommand	=	(ListView)viewFragment.findViewById(R.id.voice_commend_list);
        adapterCommand	=	new VoiceDeviceAdapter(getActivity(),stringCommand,R.layout.list_item_voice_device);
        listCommand.setAdapter(adapterCommand);
        listCommand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterCommand.setSelectedPosition(position);
				((FragmentActivityVoice)getActivity()).hideInput();
				map	=	stringCommand.get(position);
				commandId = Integer.parseInt(map.get("id").toString());
				commandValue = Integer.parseInt(map.get("value").toString());
				commandName = map.get("name").toString();
				}
	      });
        
    	btnOk	=	(Button)viewFragment.findViewById(R.id.btn_voice_device_ok);
    	btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                String	text=getString(R.string.custom_voice_toast_no_select);
				// checkEdit shows its own toast when the phrase fails, so nothing more is shown
				// here.
				if(	((FragmentActivityVoice)getActivity()).checkEdit()){	//判断语音输入框区域是否合格
                	// Each missing pick shows the no-select text followed by that level's name.
                	// For example, with an area picked but no device, custom_voice_device is
                	// appended.
                	if(areaID<0){
                		sendMyToast(text+getString(R.string.custom_voice_area));
                	}else if(deviceID<0){
                		sendMyToast(text+getString(R.string.custom_voice_device));
                	}else if(commandId<0){
                		sendMyToast(text+getString(R.string.custom_voice_commend));
                	}else {
                		// The order must match the host's type 2 branch: ids[1] device, ids[2]
                		// type, ids[3] command, ids[4] value.
                		mCallback.onArticleSelected(new int[] { TYPE_DEVICE,deviceID, deviceType,commandId,commandValue },
                									new String[] { areaName,deviceName,commandName });
                	}
				}
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Also reached when the host calls the adapter's setItem, so the picks are rebuilt from
		// the host's current deviceID and commandID.
		setItem();
	}

	private void setItem(){
		final int _deviceID	=	((FragmentActivityVoice)getActivity()).deviceID;
		final int _commandId	=	((FragmentActivityVoice)getActivity()).commandID;
		Log.i(TAG, "setItem "+_deviceID+" "+_commandId);
		if(_deviceID>0){
			areaID	=	-1;
			// Finds the device's area in the cached devices. areaID stays -1 if the id is unknown.
			for(DeviceModelAll device:DBDataHelper.instance().devices){
				if(device.getId()==_deviceID){
					areaID	=	device.getAreaID();
					break;
				}
			}
			// Reset so that it is set only when the device turns up in the device list rebuilt
			// below.
			deviceID	=	-1;
			if(areaID!=-1){
				int count	=	0;
	    		for (Map<String, ?> map:stringArea) {
	    			// count ends as the matching row's index; for example, the third area gives 2.
	    			if(areaID!=(Integer)map.get("id")){
	    					count++;
	        		}else{
	        			adapterArea.setSelectedPosition(count);	//选中列表项
	     				listArea.setSelection(count);	//使列表项显示在第一行
	     				final int mPosition = count;
	     	    		// Delayed 300 ms so the list has laid out its rows. The area click resets
	     	    		// device and command. The device and command clicks posted afterwards with
	     	    		// the same delay run in posting order and set those picks again.
	     	    		handler.postDelayed(new Runnable() {
	     	                @Override
	     	                public void run() {
	     	                    // getChildAt takes an index among the visible rows. For example,
	     	                    // row 5 with row 3 at the top is child 2.
	     	                    listArea.performItemClick(listArea.getChildAt(mPosition - listArea.getFirstVisiblePosition()), mPosition, listArea.getItemIdAtPosition(mPosition));
	     	                }
	     	            },300);
	        			break;
	        		}
	    		}
				// Built now rather than waiting for the delayed area click, so the device row can
				// be searched at once.
				initDevice();
				adapterDevice.notifyDataSetChanged();
	    		count	=	0;
	    		for (Map<String, ?> map:stringDevice) {
	    			if(_deviceID!=(Integer)map.get("id")){
	    					count++;
	        		}else{
	        			deviceID	=	_deviceID;	//选中的设备ID设为找到的ID
	        			adapterDevice.setSelectedPosition(count);	//选中列表项
	        			listDevice.setSelection(count);	//使列表项显示在第一行
	        			final int mPosition = count;
	       	    		handler.postDelayed(new Runnable() {
	       	                @Override
	       	                public void run() {
	       	                    listDevice.performItemClick(listDevice.getChildAt(mPosition - listDevice.getFirstVisiblePosition()), mPosition, listDevice.getItemIdAtPosition(mPosition));
	       	                }
	       	            },300);
	        			break;
	        		}
	    		}
	        }else{
				// The device's area was not found: the lists are emptied and a toast is shown.
				adapterArea.setSelectedPosition(-1);
				stringDevice.clear();
				stringCommand.clear();
				adapterDevice.notifyDataSetChanged();
				adapterCommand.notifyDataSetChanged();
				sendMyToast(R.string.custom_voice_toast_exist_device);
			}
			// Runs for both branches. If the device was not found, deviceID is -1, so the command
			// list stays empty and no command is selected.
			commandId	=	-1;
			initCommand();
			adapterCommand.notifyDataSetChanged();
			int count	=	0;
			for (Map<String, ?> map:stringCommand) {
				if(_commandId!=(Integer)map.get("id")){
					count++;
				}else{
					commandId	=	_commandId;	//选中的命令ID设为找到的ID
					adapterCommand.setSelectedPosition(count);	//选中列表项
					listCommand.setSelection(count);	//使列表项显示在第一行
					final int mPosition = count;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							listCommand.performItemClick(listCommand.getChildAt(mPosition - listCommand.getFirstVisiblePosition()), mPosition, listCommand.getItemIdAtPosition(mPosition));
						}
					},300);
					break;
				}
	    	}
		}else{
			// No device in the host: the area pick is dropped and the lower lists are emptied.
			areaID	=	-1;
			stringDevice.clear();
			stringCommand.clear();
			// The null checks let this branch run before initViews has created the adapters.
			if(adapterArea!=null)
				adapterArea.notifyDataSetChanged();
			if(adapterDevice!=null)
				adapterDevice.notifyDataSetChanged();
			if(adapterCommand!=null)
				adapterCommand.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onAttach( Activity activity) {
		super.onAttach(activity);
		try {
			// The OK button sends its result through this host callback.
			mCallback	=	(FragmentScene.OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement OnHeadlineSelectedListener");
		}
	}

	
    public static FragmentDevice newInstance() {
    	FragmentDevice f = new FragmentDevice();
        return f;
    }


}

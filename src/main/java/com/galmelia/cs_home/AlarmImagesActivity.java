/*
 * Lists the devices whose alarm images can be browsed and fetches each remote device's image list
 * in the background. Rows come from JSON lists stored in preferences, first "tst" probes and then
 * "jxj" devices when a password is stored; with no stored password, "camera_" folders under
 * Constants.SDCardRoot are listed as "local" rows instead. getData posts a Message to handler,
 * which records the row's state (start, end, error or empty) in its map and stores the image names
 * in deviceImages under the row index. Clicking a row waits for, retries or opens the fetched
 * result, and onActivityResult refetches the row when the opened screen returns.
 */
package com.galmelia.cs_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmelia.cs_home.adapter.AlarmImagesAdapter;
import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.model.DeviceInfo;
import com.galmelia.cs_home.model.ProbeModel;
import com.galmelia.cs_home.util.ApiClient;
import com.galmelia.cs_home.util.NetManager;
import com.galmelia.cs_home.util.StringUtil;
import com.galmelia.cs_home.util.URLs;
import com.galmelia.cs_home.widget.LoadingDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推送记录单独的Activity
 */
public class AlarmImagesActivity extends BaseActivity {
	private AlarmImagesAdapter adapter;
	private ListView alarm_list;
	public List<ProbeModel> probeData = new ArrayList<ProbeModel>();
	/**
	 * Counts of rows per source, reset to zero by init; onCreate tests sizeTst and sizeLocal to
	 * pick the local-pictures title.
	 */
	private int sizeTst = -1,sizeJxj = -1,sizeLocal = -1; //铁算,吉讯捷
	private ArrayList<HashMap<String,String>> listData=new ArrayList<HashMap<String,String>>();
	/**
	 * Keyed by the row index as a string; each value is the String[] of image names stored by
	 * handler case 10.
	 */
	private HashMap<String,Object> deviceImages = new HashMap<String,Object>(); // 下载的图片列表
	private HashMap<String,String> map; 
	private static String STATE="state";
	private static String STATE_START="start";
	private static String STATE_END="end";
	private static String STATE_ERROR="error";
	private static String STATE_EMPTY="empty";
	/**
	 * Created during construction on the activity's thread, so handleMessage runs there, while the
	 * getData threads only post results to it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Row index that getData copied into arg1; every case updates that row's state.
			int pos=msg.arg1;
			switch (msg.what) {
			case 10:
				// obj is the server text with its outer quotes removed, so "a.jpg,b.jpg" gives two
				// names.
				String[] imagesNames = msg.obj.toString().split(",");
				deviceImages.put(String.valueOf(msg.arg1), imagesNames);
				listData.get(msg.arg1).put(STATE, STATE_END);
				Log.d("path", "AlarmImages>> "+msg.arg1+STATE+" "+msg.obj.toString()+" ");
				// Only the row that opened the loading dialog reacts. Its click is replayed now
				// that the state is end, so the listener opens the image screen. The child index
				// subtracts the first visible position because ListView holds views only for the
				// visible rows.
				if(loading!=null && loading.isShowing() && mPosition==pos){
					loading.dismiss();
					alarm_list.performItemClick(alarm_list.getChildAt(pos-alarm_list.getFirstVisiblePosition()), pos, alarm_list.getItemIdAtPosition(pos));
				}
				break;
			case -1:
				// obj holds the error text chosen by getData, shown only if that row's dialog is
				// still open.
				listData.get(msg.arg1).put(STATE, STATE_ERROR);
				if(loading!=null && loading.isShowing() && mPosition==pos){
					loading.dismiss();
					sendMyToast(msg.obj);
				}
				break;
			case 11:
				listData.get(msg.arg1).put(STATE, STATE_EMPTY);
				if(loading!=null && loading.isShowing() && mPosition==pos){
					loading.dismiss();
					// Re-clicks only when the local folder of this row's device holds files;
					// otherwise it shows the no-data toast.
					if(hasLocalFiles(listData.get(pos).get("id"))){
						alarm_list.performItemClick(alarm_list.getChildAt(pos-alarm_list.getFirstVisiblePosition()), pos, alarm_list.getItemIdAtPosition(pos));
					}else{
						sendMyToast(R.string.menu_alarm_device_nodata);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarTitle.setText(R.string.menu_right_alarm_images_dir);
		setContentView(R.layout.activity_alarmimages);
	
		init();
		// With no rows the dialog finishes the activity; returning here skips initView and every
		// fetch.
		if(listData.size()==0){
			noDataDialog();
			return;
		}
		if(sizeTst==0 && sizeLocal>0){
			mActionBarTitle.setText(R.string.alarm_local_pic);
			sendMyToast(R.string.alarm_local_msg);
		}
		initView();
		
		int count=0;
		
		// count is the row index passed to getData. Local rows get no state and no fetch, because
		// the listener opens them directly.
		for (HashMap<String, String> temp: listData) {
			if("tst".equals(temp.get("type"))){
				temp.put(STATE, STATE_START);
				getData(count);
			}else if("jxj".equals(temp.get("type"))){
				temp.put(STATE, STATE_START);
				getData(count);
			}
			count++;
		}
	}
	private void initView(){
		alarm_list=(ListView) findViewById(R.id.alarm_list);
		adapter=new AlarmImagesAdapter(this, listData);
		alarm_list.setAdapter(adapter);
		alarm_list.setOnItemClickListener(listener);
	}
	private void init(){
		probeData.clear();
		listData.clear();
		// Reset before counting so each source is counted from zero.
		sizeTst=0; sizeJxj=0; sizeLocal=0;
		
		//1,加载铁算
		String probe = config.getString("probe_data", "");
		if (!probe.isEmpty()) {
			// TypeToken keeps the generic element type so Gson builds ProbeModel objects.
			Type type = new TypeToken<List<ProbeModel>>() {}.getType();
			probeData = new Gson().fromJson(probe, type);
		}
		for (ProbeModel temp: probeData) {
			map=new HashMap<String, String>(); 
			map.put("name",temp.getDeviceName());
			map.put("id",temp.getDeviceID());
			map.put("type","tst");
			listData.add(map);
			sizeTst++;
		}
		//2,加载吉讯捷,需要用户登录
		if(checkLogin()){
			// Constants.DEV_INFOS is static and shared; it is cleared, then replaced by the parsed
			// list when the preference holds text.
			Constants.DEV_INFOS.clear();
			probe = config.getString("probe_data_jxj", "");
			if (!probe.isEmpty()) {
				Type type = new TypeToken<List<DeviceInfo>>() {}.getType();
				Constants.DEV_INFOS = new Gson().fromJson(probe, type);
			}
			
			for (DeviceInfo temp: Constants.DEV_INFOS) {
				map=new HashMap<String, String>();
				map.put("name",temp.getDeviceName());
				map.put("id",temp.getId());
				map.put("type","jxj");
				listData.add(map);
				sizeJxj++;
			}
			return;
		}
		//3,用户未登录,加载本地截图
		File mFile = new File(Constants.SDCardRoot);
		if(mFile.exists()){
			File[] files = mFile.listFiles();
			if (files != null && files.length != 0) {
				String name;
				for (File file : files) {
					name=file.getName();
					if(name.startsWith("camera_")){
						map=new HashMap<String, String>();
						// The row name drops the prefix, e.g. "camera_door" becomes "door";
						// AlarmLocalActivity adds the prefix back to find the folder.
						map.put("name",name.substring("camera_".length()));
						map.put("id","");
						map.put("type","local");
						listData.add(map);
						sizeLocal++;
					}
				}
			}
		}
	}
	public boolean checkLogin(){
		String password = getSharedPreferences("login_info", 0)
		.getString("password", "");
		return !password.isEmpty()?true:false;
	}
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			String type = listData.get(position).get("type");
			if("local".equals(type)){
				Intent intent=new Intent(AlarmImagesActivity.this, AlarmLocalActivity.class);
				intent.putExtra("alarmdevicename", listData.get(position).get("name"));
				startActivity(intent);
				return;
			}
			// Null until handler case 10 has stored names for this row.
			String[] imgArr = (String[]) deviceImages.get(String.valueOf(position));
			String state = listData.get(position).get(STATE);
			Log.d("path", "Click>> "+position+STATE+" "+state);
			//loading
			mPosition=-1;
			// Fetch still running: the dialog stays up and handler finishes the click when the
			// reply arrives.
			if(STATE_START.equals(state)){
				loading=new LoadingDialog(AlarmImagesActivity.this);
				loading.setLoadText(R.string.dialog_btn_load);
				loading.show();
				mPosition=position;
				return;
			}
			else if(STATE_ERROR.equals(state)){
				loading=new LoadingDialog(AlarmImagesActivity.this);
				loading.setLoadText(R.string.dialog_load_reconnect);
				loading.show();
				mPosition=position;
				listData.get(position).put(STATE, STATE_START);
				getData(position);
				return;
			}
			else if(STATE_EMPTY.equals(state)){
				sendMyToast(R.string.menu_alarm_device_nodata);
				listData.get(position).put(STATE, STATE_START);
				getData(position);
				return;
			}
				
			else if(imgArr!=null && imgArr.length>0){
				Bundle bundle=new Bundle();
				bundle.putStringArray("alarmdevicebundle", imgArr);
				
				
				Intent intent=new Intent();
				if("tst".equals(type))
					intent.setClass(AlarmImagesActivity.this, AlarmAlbumActivity.class);
				else if("jxj".equals(type))
					intent.setClass(AlarmImagesActivity.this, AlarmDateActivity.class);
				intent.putExtra("alarmdevicename", listData.get(position).get("name")); //设备名称
				intent.putExtra("alarmdeviceid", listData.get(position).get("id"));
				intent.putExtra("alarmdeviceimage", bundle);
				intent.putExtra("alarmdevicemode", 1);
				// Request code is the row index plus one, so row 0 sends 1; onActivityResult
				// subtracts one.
				startActivityForResult(intent, position+1);
			}else{
				sendMyToast(R.string.menu_alarm_device_nodata);
			}
		}
	};
	private void noDataDialog(){
		new AlertDialog.Builder(AlarmImagesActivity.this)
		.setMessage(R.string.menu_alarm_nodevice)
		.setPositiveButton(R.string.dialog_btn_ok,new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AlarmImagesActivity.this.finish();
			}
		}).setCancelable(false).create().show();
	}
	private LoadingDialog loading; private int mPosition;
	/**
	 * Starts one worker thread per call; the result reaches the UI only through
	 * handler.sendMessage.
	 */
	public void getData(final int pos){
		Log.d("path", "getData>> ");
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = pos;
				final HashMap<String, String> map = listData.get(pos);
				// The request body carries only the row's device id.
				HashMap<String, Object> cansu = new HashMap<String, Object>(){{ put("deviceId", map.get("id"));}};
				String url = "";
				if("tst".equals(map.get("type")))
					url = "http://"+URLs.host("203.0.113.40")+":8081/api/video/GetPicture";
				else if("jxj".equals(map.get("type")))
					url = "http://"+URLs.host("203.0.113.40")+":8090/api/video/GetDateFile";
				
				// The cache key includes the device id, so each device has its own cached reply.
				String str = ApiClient.getUrlCache("AlarmImage_"+map.get("id"), url, true,cansu);
				System.out.println("str++"+str);
				if(str!=null && !str.isEmpty()){
					// A reply of at most two characters, such as a bare pair of quotes, counts as
					// no images (code 11).
					if(str.length()<=2){ //获取服务器图片数为0
						msg.what = 11;
					}else if(str.length()>2){
						// Drops one leading and one trailing double quote before handler splits
						// the names.
						msg.obj = StringUtil.trimFirstAndLastChar(str,'"');
						msg.what = 10;
					}
				}else{
					// The error text depends on whether NetManager reports a network connection.
					if(NetManager.instance().isNetworkConnected())
						msg.obj = getString(R.string.error_data);
					else
						msg.obj = getString(R.string.network_check);
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Returns true when the folder of this device id holds at least one file; a missing folder
	 * gives a null listing and false.
	 */
	private boolean hasLocalFiles(String alarmId){
		final String LOACL_PATH = "/data"+ Environment.getDataDirectory().getAbsolutePath()
				+"/com.galmelia.cs_home"
				+ File.separator + alarmId + "/";
        File files[] = new File(LOACL_PATH).listFiles();
        return files!=null && files.length>0 ? true:false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only codes in 1..listData.size() come from the listener, and the matching row is
		// refetched whatever the result code.
		if(requestCode>0 && requestCode<=listData.size()){
			getData(requestCode-1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

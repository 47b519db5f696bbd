/*
 * Lists the dates for which a device has alarm pictures and lets the user open or delete them.
 * init turns the date names from the intent bundle into list rows, and initView adds a
 * local-pictures button when a matching SD card folder exists. Tapping a row shows a loading
 * dialog and fetches that date's picture names on a background thread; the handler splits the
 * reply and starts AlarmAlbumActivity in date mode. A long press opens a context menu whose
 * confirmed delete asks the server to remove that date's folder and drops the row at once.
 */
package com.galmelia.cs_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galmelia.cs_home.adapter.AlarmImagesAdapter;
import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.util.ApiClient;
import com.galmelia.cs_home.util.NetManager;
import com.galmelia.cs_home.util.StringUtil;
import com.galmelia.cs_home.util.URLs;
import com.galmelia.cs_home.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlarmDateActivity extends BaseActivity {
	private Bundle bundle;
	private ListView alarm_list;
	private String alarmId;
	private String alarmName;
	private String[] imagesNames;
	private AlarmImagesAdapter adapter;
	/**
	 * One map per row with the single key "name", the date string that getData, delData and
	 * startIntent read by row position.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> map;
	/**
	 * Created anew on each row tap; the handler dismisses whichever instance is current.
	 */
	private LoadingDialog loading;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmdate);
		init();
		initView();
	}

	public void init() {
		bundle = getIntent().getBundleExtra("alarmdeviceimage");
		alarmId = getIntent().getStringExtra("alarmdeviceid");
		alarmName = getIntent().getStringExtra("alarmdevicename");
		imagesNames = bundle.getStringArray("alarmdevicebundle");
		for (String t : imagesNames) {
			map = new HashMap<String, String>();
			map.put("name", t);
			listData.add(map);
		}
	}

	private void initView() {
		mActionBarTitle.setText(alarmName);
		// The button appears only when this camera's folder exists; e.g. alarmName "cam1" checks
		// SDCardRoot + "camera_cam1/".
		String dir = Constants.SDCardRoot + "camera_" + alarmName + "/";
		File mFile = new File(dir);
		if (mFile.exists()) {
			mActionBarRight.setVisibility(View.GONE);
			btn_mediaactionbar_right.setVisibility(View.VISIBLE);
			btn_mediaactionbar_right.setText(R.string.alarm_local_pic);
			btn_mediaactionbar_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlarmDateActivity.this, AlarmLocalActivity.class);
					intent.putExtra("alarmdevicename", alarmName);
					startActivity(intent);
				}
			});
		}
		alarm_list = (ListView) findViewById(R.id.alarm_list);
		adapter = new AlarmImagesAdapter(AlarmDateActivity.this, listData);
		alarm_list.setAdapter(adapter);
		alarm_list.setOnItemClickListener(listener);
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(alarm_list);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Only order 0 is ever added to the menu, so this branch is the delete item.
		switch (item.getOrder()) {
		case 0:
			Log.d("path", "SelectMenu>> " + item.getGroupId());
			new AlertDialog.Builder(AlarmDateActivity.this).setTitle(R.string.alert)
					.setIcon(R.drawable.alert).setMessage(R.string.delMsg)
					.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int pos = item.getGroupId();
							// delData receives the date before the row is removed, and the row
							// disappears without waiting for the server's reply.
							delData(listData.get(pos).get("name"), pos);
							listData.remove(pos);
							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(R.string.devOperateSelect);
		// 以列表位置作为菜单组 ID,供 onContextItemSelected 取回
		menu.add(info.position, 0, 0, R.string.dialog_delete);
		Log.d("path", "CreateMenu>> " + info.id + " " + info.position);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Every message first dismisses the loading dialog. Code 10 carries comma-joined picture names
	 * with the row position in arg1; 0 and -1 toast their text; 11, sent for a reply of two
	 * characters or fewer, falls to default and only closes the dialog.
	 */
	android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(loading!=null){
				loading.dismiss();
			}
			System.out.println("what>>>" + msg.what + msg.obj);
			switch (msg.what) {
			case 10:
				String str = msg.obj.toString();
				// Example: "a.jpg,b.jpg" splits into two names for the album screen.
				String[] strs = str.split(",");
				startIntent(strs, msg.arg1);
				break;
			case 0:
				Toast.makeText(AlarmDateActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(AlarmDateActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			loading = new LoadingDialog(AlarmDateActivity.this);
			loading.setLoadText(R.string.dialog_btn_load);
			loading.show();
			getData(listData.get(position).get("name"), position);
		}

	};

	/**
	 * Fetches one date's picture names through ApiClient.getUrlCache, under a key built from the
	 * device id and date, and posts the result with the row position in arg1 so the handler can
	 * look the date up again.
	 */
	public void getData(final String date, final int pos) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = pos;
				final HashMap<String, Object> cansu = new HashMap<String, Object>() {
					{
						put("deviceId", alarmId);
						put("date", date);
					}
				};
				String url = "http://"+URLs.host("203.0.113.10")+":8090/api/video/GetPicture";
				String cacheKey = "AlarmDate_" + alarmId + date;
				String str = ApiClient.getUrlCache(cacheKey, url, true, cansu);
				System.out.println("str++" + str);
				if (str != null && !str.isEmpty()) {
					// Replies longer than two characters go through
					// StringUtil.trimFirstAndLastChar with the quote character and are posted as
					// code 10; shorter ones post code 11.
					if (str.length() > 2) {
						msg.obj = StringUtil.trimFirstAndLastChar(str, '"');
						msg.what = 10;
					}  else if (str.length() <= 2) {
						msg.what = 11;
					}   
				} else {
					// A null or empty reply is reported as a data error when the network is up and
					// as a connection problem when it is not.
					if (NetManager.instance().isNetworkConnected()){
						msg.obj = getString(R.string.error_data);
					}else{
						msg.obj = getString(R.string.network_check);
					}
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Passes the date as alarmdevicename with mode 2, which AlarmAlbumActivity uses to build its
	 * per-date server URL and local directory.
	 */
	private void startIntent(String[] data, int pos) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("alarmdevicebundle", data);
		Intent intent = new Intent(AlarmDateActivity.this, AlarmAlbumActivity.class);
		intent.putExtra("alarmdevicename", listData.get(pos).get("name"));
		intent.putExtra("alarmdeviceid", alarmId);
		intent.putExtra("alarmdeviceimage", bundle);
		intent.putExtra("alarmdevicemode", 2);
		startActivity(intent);
	}

	/**
	 * Asks the server to delete a whole date folder with ApiClient.getUrl, not the postUrl call
	 * used for single pictures, and posts code 0 or -1 with a message text.
	 */
	private void delData(final String date, final int pos) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = pos;
				final HashMap<String, Object> cansu = new HashMap<String, Object>() {
					{
						put("date", date);
						put("deviceId", alarmId);
					}
				};
				if (NetManager.instance().isNetworkConnected()) {
					String url = "http://"+URLs.host("203.0.113.10")+":8090/api/video/FolderDelete";
					String str = ApiClient
							.getUrl(TApplication.instance, url, cansu);
					System.out.println("str++" + str);
					// Bare or quoted true and false are accepted; any other body is appended to
					// the generic error text.
					if ("\"true\"".equals(str) || "true".equals(str)) {
						msg.obj = getString(R.string.success_delete);
						msg.what = 0;
					} else if ("\"false\"".equals(str) || "false".equals(str)) {
						msg.obj = getString(R.string.error_delete);
						msg.what = -1;
					} else {
						msg.obj = getString(R.string.error_other) + (str.length() > 0 ? ":" + str : "");
						msg.what = -1;
					}

				} else {
					msg.obj = getString(R.string.network_check);
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}

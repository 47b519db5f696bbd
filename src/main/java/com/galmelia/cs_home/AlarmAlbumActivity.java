/*
 * Shows a device's alarm pictures in a grid and lets the user select and delete them. onCreate
 * reads the device id, name, mode and server picture names from the intent, and builds a server
 * URL prefix and a local directory from the mode. init then merges the server names with files
 * already in that directory into two parallel lists that feed the adapter. The action-bar button
 * toggles edit mode and select-all marks every entry. Deletion starts local file deletes on
 * background threads, rebuilds the lists, and posts a server-side delete whose outcome comes back
 * through the handler as a toast.
 */
package com.galmelia.cs_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelia.cs_home.adapter.AlarmAlbumAdapter;
import com.galmelia.cs_home.util.ApiClient;
import com.galmelia.cs_home.util.NetManager;
import com.galmelia.cs_home.util.URLs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmAlbumActivity extends BaseActivity {
	private Bundle bundle;
	private GridView gridView;
	private AlarmAlbumAdapter adapter;
	/**
	 * One map per grid entry, keyed ItemImage (file name), ItemState ("On" when selected, "Off"
	 * otherwise) and ItemType ("Internet" for names from the intent, "Local" for files found only
	 * on disk).
	 */
	private ArrayList<HashMap<String, Object>> source = new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch copy used only inside reFlushDelete while source is rebuilt.
	 */
	private ArrayList<HashMap<String, Object>> source_new = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> map;
	private String[] imagesNames = null;
	/**
	 * Full URL or local path for each entry, kept at the same index as its map in source; init and
	 * reFlushDelete rebuild both lists together so the indexes stay aligned.
	 */
	List<String> imageUrlStrings = new ArrayList<String>();
	List<String> imageUrlNew = new ArrayList<String>();
	private String alarmId;
	private String alarmName;
	/**
	 * Both paths are set in onCreate from alarmMode; a mode other than 1 or 2 leaves them at their
	 * initial values.
	 */
	private String LOACL_PATH = "";
	private String INTERNET_PATH = "";
	/**
	 * 1 or 2 from the intent, -1 when the extra is missing.
	 */
	private int alarmMode;
	private LinearLayout mBottomLayout;
	private TextView mTextDel;
	private TextView mTextSelectall;
	/**
	 * Flipped on each select-all tap; it is not recomputed from the entries' current states.
	 */
	private boolean isSelectAll = false;

	/**
	 * Created with the activity on the main thread, so messages sent from the delete thread are
	 * handled there; codes 0 and -1 both toast msg.obj, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			System.out.println("what>>>" + msg.what + msg.obj);
			switch (msg.what) {
			case 0:
				Toast.makeText(AlarmAlbumActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(AlarmAlbumActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_mediaactionbar_right:
				// Entering edit mode shows the bottom delete/select-all bar with a slide-in
				// animation; leaving it hides the bar with no animation.
				adapter.isEdit = !adapter.isEdit;
				if (adapter.isEdit) {
					mBottomLayout.setVisibility(View.VISIBLE);
					mBottomLayout.startAnimation(AnimationUtils
							.loadAnimation(AlarmAlbumActivity.this,
									R.anim.slide_in_down));
				} else {
					mBottomLayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.txt_alarmalbum_del:
				deleteDialog();
				break;
			case R.id.txt_alarmalbum_selectall:
				// Sets every entry to the same state, so a second tap clears all selections even
				// if some were picked one by one.
				isSelectAll = !isSelectAll;
				String itemState = "";
				if (isSelectAll) {
					itemState = "On";
				} else {
					itemState = "Off";
				}
				for (HashMap<String, Object> map : source) {
					map.put("ItemState", itemState);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmalbum);
		bundle = getIntent().getBundleExtra("alarmdeviceimage");
		alarmId = getIntent().getStringExtra("alarmdeviceid");
		alarmName = getIntent().getStringExtra("alarmdevicename");
		// The picture names come from the bundle the caller packs, as
		// AlarmDateActivity.startIntent does under alarmdevicebundle.
		imagesNames = bundle.getStringArray("alarmdevicebundle");
		alarmMode = getIntent().getIntExtra("alarmdevicemode", -1);
		// alarmMode = 1 按设备
		if (alarmMode == 1) {
			// Example: with alarmId "7" and a data directory of /data, the local path is
			// "/data/data/com.galmelia.cs_home/7/".
			INTERNET_PATH = "http://" + URLs.host("203.0.113.10") + ":8111/" + alarmId + "/";
			LOACL_PATH = "/data"
					+ Environment.getDataDirectory().getAbsolutePath()
					+ "/com.galmelia.cs_home" + File.separator + alarmId + "/";
		}
		// alarmMode = 2 按日期
		else if (alarmMode == 2) {
			// Mode 2 nests one level deeper, under /1/ and the date carried as alarmName; e.g.
			// alarmId "7" and alarmName "d1" give a server prefix ending in ":8111/7/1/d1/".
			INTERNET_PATH = "http://" + URLs.host("203.0.113.10") + ":8111/" + alarmId + "/1/"
					+ alarmName + "/";
			LOACL_PATH = "/data"
					+ Environment.getDataDirectory().getAbsolutePath()
					+ "/com.galmelia.cs_home" + File.separator + alarmId
					+ "/1/" + alarmName + "/";
		}

		// The paths must be set before init, which builds URLs from INTERNET_PATH and scans
		// LOACL_PATH, and init must fill the lists before initView builds the adapter from them.
		init();
		initView();

	}

	/**
	 * Adds one Internet entry per name from the intent, then in mode 1 one Local entry for each
	 * non-empty local file whose name is not already a server name. Example: server names a.jpg
	 * and b.jpg with local files b.jpg, c.jpg (non-empty) and d.jpg (0 bytes) give entries a, b
	 * and c, and d is deleted.
	 */
	public void init() {
		source.clear();
		imageUrlStrings.clear();
		// 获取网络记录
		for (int i = 0; i < imagesNames.length; i++) {
			String imagesName = imagesNames[i];
			map = new HashMap<String, Object>();
			map.put("ItemImage", imagesName);
			map.put("ItemState", "Off");
			map.put("ItemType", "Internet");
			source.add(map);
			// 连接字符串数组
			imageUrlStrings.add(INTERNET_PATH + imagesName);
		}
		// 获取本地记录
		File file = new File(LOACL_PATH);
		// Creates the local directory when absent; errors are ignored, and a null result from
		// listFiles below is allowed for.
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}
		if (alarmMode == 1) {
			File files[] = new File(LOACL_PATH).listFiles();
			if (files != null && files.length != 0) {
				for (File f : files) {
					// A file matching a server name is skipped, since its Internet entry already
					// shows it.
					if (!imageUrlStrings.contains(INTERNET_PATH + f.getName())) {
						// Zero-length files are deleted rather than listed.
						if (f.length() < 1) {
							deleteImageFile(LOACL_PATH + f.getName());
						} else {
							map = new HashMap<String, Object>();
							map.put("ItemImage", f.getName());
							map.put("ItemState", "Off");
							map.put("ItemType", "Local");
							source.add(map);
							// 连接字符串数组
							imageUrlStrings.add(LOACL_PATH + f.getName());
						}

					}
				}
			}
		} else {
			// In any mode but 1, a local file is kept only while the server still lists its name;
			// every other file is deleted.
			File files[] = new File(LOACL_PATH).listFiles();
			if (files != null && files.length != 0) {
				for (File f : files) {
					if (!imageUrlStrings.contains(INTERNET_PATH + f.getName())) {
						deleteImageFile(LOACL_PATH + f.getName());
					}
				}
			}
		}

	}

	private void initView() {
		// The right-hand image is hidden and the text button is used instead, labelled for
		// selecting pictures.
		mActionBarTitle.setText(alarmName);
		mActionBarRight.setVisibility(View.GONE);
		mBottomLayout = (LinearLayout) findViewById(R.id.ll_alarmalbum_bottom);
		mTextDel = (TextView) findViewById(R.id.txt_alarmalbum_del);
		mTextDel.setOnClickListener(myClickListener);
		mTextSelectall = (TextView) findViewById(R.id.txt_alarmalbum_selectall);
		mTextSelectall.setOnClickListener(myClickListener);
		btn_mediaactionbar_right.setText(getResources().getString(
				R.string.alarm_album_selectimg));
		btn_mediaactionbar_right.setOnClickListener(myClickListener);
		btn_mediaactionbar_right.setVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.grid_alarm);
		adapter = new AlarmAlbumAdapter(AlarmAlbumActivity.this, source,
				imageUrlStrings, R.layout.grid_item_alarm_album_new, alarmName,
				INTERNET_PATH, LOACL_PATH, alarmMode);
		gridView.setAdapter(adapter);
	}

	/**
	 * With nothing selected, shows an OK-only notice and returns; otherwise asks for confirmation,
	 * and only the Yes button goes on to deleteImgClick.
	 */
	private void deleteDialog() {
		if (!hasDeleteImg()) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.choose_image)
					.setPositiveButton(R.string.dialog_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							}).setCancelable(false).create().show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.alarmalbum_dialog_info);
		builder.setTitle(R.string.delete_image);
		builder.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		builder.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteImgClick();
					}

				});
		builder.show();
	}

	/**
	 * True when at least one entry's ItemState is "On".
	 */
	private boolean hasDeleteImg() {
		int num = 0;
		for (HashMap<String, Object> map : source) {
			String mClickStatus = map.get("ItemState").toString();
			if ("On".equals(mClickStatus)) {
				num = num + 1;
			}
		}
		if (num > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Joins the names of selected Internet entries into a comma list for the server, and starts a
	 * local delete for each selected entry of either type, since a server picture may also have a
	 * local copy. Example: selected Internet a.jpg and b.jpg build ",a.jpg,b.jpg", and
	 * substring(1) sends "a.jpg,b.jpg".
	 */
	private void deleteImgClick() {
		String internetArr = "";
		for (HashMap<String, Object> map : source) {
			String mClickStatus = map.get("ItemState").toString();
			String mIsloca = map.get("ItemType").toString();
			String mImgUrl = map.get("ItemImage").toString();
			if ("On".equals(mClickStatus)) {
				if ("Internet".equals(mIsloca)) {
					internetArr += "," + map.get("ItemImage").toString();
				}
				deleteImageFile(LOACL_PATH + mImgUrl);
			}
		}
		// The grid drops the selected entries at once, before the server has replied and whatever
		// it replies.
		reFlushDelete();
		// 删除相应的数据
		if (internetArr.length() > 0) {
			delServerData(handler, internetArr.substring(1));
		}
	}

	/**
	 * Rebuilds both lists in place from a copy, keeping only "Off" entries and recomputing each
	 * path from its ItemType so the lists stay index-aligned, then refreshes the adapter.
	 */
	private void reFlushDelete() {
		source_new.clear();
		source_new.addAll(source);
		source.clear();
		imageUrlStrings.clear();
		for (HashMap<String, Object> map : source_new) {
			String mImgUrl = map.get("ItemImage").toString();
			String mClickStatus = map.get("ItemState").toString();
			String mIsloca = map.get("ItemType").toString();
			if ("Off".equals(mClickStatus)) {
				source.add(map);
				if ("Internet".equals(mIsloca)) {
					imageUrlStrings.add(INTERNET_PATH + mImgUrl);
				} else {
					imageUrlStrings.add(LOACL_PATH + mImgUrl);
				}
			}
		}
		source_new.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs the server delete off the main thread and reports through the handler: code 0 with the
	 * success text, or -1 with a failure, other-response or no-network text.
	 */
	private void delServerData(final Handler handler, final String pictureNames) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				final HashMap<String, Object> cansu = new HashMap<String, Object>() {
					{
						put("pictureNames", pictureNames);
						put("deviceId", alarmId);
						// Date mode also sends the date, which in that mode is alarmName.
						if (alarmMode == 2) {
							put("date", alarmName);
						}
					}
				};
				if (NetManager.instance().isNetworkConnected()) {
					String url;
					// Device mode and date mode call the delete service on different ports.
					if (alarmMode == 1) {
						url = "http://"+URLs.host("203.0.113.10")+":8081/api/video/fileDelete";
					} else {
						url = "http://"+URLs.host("203.0.113.10")+":8090/api/video/fileDelete";
					}
					System.out.println("pictureNames ++ " + pictureNames);
					String str = ApiClient.postUrl(TApplication.instance, url,
							cansu);
					System.out.println("str++" + str);
					// Both a bare and a quoted true or false body are accepted; any other body is
					// shown after the generic error text, with a colon before it when it is not
					// empty.
					if ("\"true\"".equals(str) || "true".equals(str)) {
						Bundle bd = new Bundle();
						bd.putString("pictureNames", pictureNames);
						msg.setData(bd);
						msg.obj = getString(R.string.success_delete);
						msg.what = 0;
					} else if ("\"false\"".equals(str) || "false".equals(str)) {
						msg.obj = getString(R.string.error_delete);
						msg.what = -1;
					} else {
						msg.obj = getString(R.string.error_other)
								+ (str.length() > 0 ? ":" + str : "");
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

	// 在后台线程中删除单个文件
	private void deleteImageFile(final String pPath) {
		// Returns quietly when the file is already gone; the result of delete is not checked.
		new Thread() {
			@Override
			public void run() {
				File dirFile = new File(pPath);
				if (!dirFile.exists()) {
					return;
				}
				try {
					dirFile.delete();
				} catch (Exception e) {
				}
			}
		}.start();
	}

}

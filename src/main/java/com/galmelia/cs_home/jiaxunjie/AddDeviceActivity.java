/*
 * Lets the user add a device by typing or scanning an id, entering a name and picking a type from
 * a list, then sends these as JSON to the native library on a worker thread. The native return
 * code is posted to mHandler. On 0 it shows a success toast, asks a web service to create a
 * directory for the device, returns RESULT_OK and closes the screen. Any other code shows an error
 * toast. The scanner screen is started for a result, and the text it returns fills the id field.
 */
package com.galmelia.cs_home.jiaxunjie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.JNMLib.JNMLib_JNI;
import com.galmelia.cs_home.BaseActivity;
import com.galmelia.cs_home.MipcaActivityCapture;
import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;
import com.galmelia.cs_home.database.DatabaseHelper;
import com.galmelia.cs_home.util.ApiClient;
import com.galmelia.cs_home.util.NetManager;
import com.galmelia.cs_home.util.URLs;

import org.json.JSONObject;

import java.util.HashMap;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

	private EditText edt_id, edt_name;
	private TextView tv_type;
	private Button btn_save;
	private static String TAG = AddDeviceActivity.class.getSimpleName();
	private String[] items = null;
	DatabaseHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_add);
		dbHelper = new DatabaseHelper(this);
		mActionBarTitle.setText(R.string.actionbar_title_add);
		mActionBarRight.setVisibility(View.GONE);
		btn_mediaactionbar_right.setVisibility(View.VISIBLE);
		btn_mediaactionbar_right.setText(R.string.add_device_scan);
		btn_mediaactionbar_right.setOnClickListener(this);
		initView();
	}

	private void initView() {
		items = getResources().getStringArray(R.array.dev_add_type_array);
		edt_id = (EditText) findViewById(R.id.edt_id);
		edt_name = (EditText) findViewById(R.id.edt_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		tv_type.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_type:
			showChoiceDialog(items);
			break;
		case R.id.btn_save:
			save();
			break;
		case R.id.btn_mediaactionbar_right:
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Set by save and read later by the handler on success, so it carries the id from the most
	 * recent save.
	 */
	private String devId = "";
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts and finish the activity even though messages are sent from the worker
	 * thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a return code of 0 counts as success; any other value, including a negative
			// one, falls to default.
			case 0:
				sendMyToast(R.string.dev_add_ok);
				createFile(devId);
				setResult(RESULT_OK);
				finish();
				break;

			default:
				sendMyToast(R.string.dev_add_err);
				break;
			}
		};
	};

	public void save() {
		devId = edt_id.getText().toString().trim();
		final String name = edt_name.getText().toString().trim();
		final String type = tv_type.getText().toString().trim();
		// The checks run in order and stop at the first empty field, so only one message is shown.
		if (devId.isEmpty()) {
			showMsg(R.string.dev_err_id_empty);
		} else if (name.isEmpty()) {
			showMsg(R.string.dev_err_name_empty);
		} else if (type.isEmpty()) {
			showMsg(R.string.dev_err_type_empty);
		} else {
			new Thread(new Runnable() {

				// devAvCount is fixed at "1", and devAiCount and devAoCount at "0", all sent as
				// JSON strings.
				@Override
				public void run() {
					// 用户输入需转义后再拼入JSON
					String data = "{\"devCode\":" + JSONObject.quote(devId) + ",\"devName\":" + JSONObject.quote(name) + ",\"devType\":" + JSONObject.quote(type) + ",\"devAvCount\":\"" + 1
							+ "\",\"devAiCount\":\"" + 0 + "\",\"devAoCount\":\"" + 0 + "\"}";
					Log.d("path", TAG + "addDev  >>>" + data);
					int ret = JNMLib_JNI.NML_N_SetParam("", "{\"type\":\"addDev\"}", data, 0);
					Log.d("path", TAG + "addDev  >>>" + ret);
					// The native return code itself becomes the message's what value.
					mHandler.sendEmptyMessage(ret);
				}
			}).start();

		}
	}

	/**
	 * Runs on its own thread because the HTTP call blocks. The request is skipped when there is no
	 * network, and its response is only printed.
	 */
	private void createFile(final String devid) {
		new Thread() {
			public void run() {
				// 参数说明：deviceID 设备id
				HashMap<String, Object> cansu = new HashMap<String, Object>() {
					{
						put("deviceId", devid);
					}
				};

				if (NetManager.instance().isNetworkConnected()) {
					String str = ApiClient.getUrl(TApplication.instance, "http://"+URLs.host("203.0.113.10")+":8090/api/video/CreateDirctory",
							cansu);
					System.out.println("str++" + str);
				}
			};
		}.start();
	}

	// 选择设备类型
	private void showChoiceDialog(final String[] items) {
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ensures a negative index is never used with items.
				if (which >= 0) {
					tv_type.setText(items[which]);
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Only a successful scan replaces the id field, using the "result" extra; a cancelled
			// scan leaves the field unchanged. A successful result is expected to carry extras.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				Log.i(TAG, "===========" + bundle.getString("result"));
				edt_id.setText(bundle.getString("result"));
			}
			break;
		default:
			break;
		}
	}
}

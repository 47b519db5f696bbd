/*
 * Edits one camera device passed in as a Serializable "editDevObj" extra. onCreate fills the form
 * from that object. save writes the edited fields back into the same object and updates its
 * database row by local id. It then sends the edit to JNMLib as JSON from MyUtil.getDevInfoByJson
 * with mode 2, reloads the cached list and closes the screen.
 */
package com.galmelia.cs_home.jiaxunjie;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.JNMLib.JNMLib_JNI;
import com.galmelia.cs_home.BaseActivity;
import com.galmelia.cs_home.R;
import com.galmelia.cs_home.database.DatabaseHelper;
import com.galmelia.cs_home.model.DeviceInfo;
import com.galmelia.cs_home.util.MyUtil;

/**
 * @Description 修改设备信息
 */
public class ModDeviceActivity extends BaseActivity {

	private DeviceInfo devInfo;
	private EditText dev_name, dev_guid, device_ip, cmdPort, device_user, device_psw, chnCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_opration);
		mActionBarTitle.setText(R.string.updDev);
		mActionBarRight.setVisibility(View.GONE);
		// The extra must be present, because every setText below reads from this object.
		devInfo = (DeviceInfo) getIntent().getSerializableExtra("editDevObj");
		dev_name = (EditText) findViewById(R.id.dev_name);
		dev_guid = (EditText) findViewById(R.id.dev_guid);
		device_ip = (EditText) findViewById(R.id.device_ip);
		cmdPort = (EditText) findViewById(R.id.cmdPort);
		device_user = (EditText) findViewById(R.id.device_user);
		device_psw = (EditText) findViewById(R.id.device_psw);
		chnCount = (EditText) findViewById(R.id.chnCount);
		dev_name.setText(devInfo.getDeviceName());
		dev_guid.setText(devInfo.getDevGuid());
		device_ip.setText(devInfo.getDevIp());
		cmdPort.setText(String.valueOf(devInfo.getDevCmdPort()));
		device_user.setText(devInfo.getDevUser());
		device_psw.setText(devInfo.getDevPsw());
		chnCount.setText(String.valueOf(devInfo.getSubChn()));
		findViewById(R.id.devOperationBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	public void save() {
		// Only the name is checked. The GUID field is shown but never read back, so save cannot
		// change the GUID.
		String name = dev_name.getText().toString().trim();
		if (name.isEmpty()) {
			showMsg(R.string.dev_err_name_empty);
			return;
		}
		devInfo.setDeviceName(name);
		devInfo.setDevIp(device_ip.getText().toString().trim());
		// Blank or non-numeric port and channel text are stored as 0 through toInt.
		devInfo.setDevCmdPort(toInt(cmdPort));
		devInfo.setDevUser(device_user.getText().toString().trim());
		devInfo.setDevPsw(device_psw.getText().toString().trim());
		devInfo.setSubChn(toInt(chnCount));
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		// 修改数据库
		dbHelper.updateDeviceInfo(devInfo, String.valueOf(devInfo.getLocalId()));
		// 本地修改设备信息（2：修改）
		JNMLib_JNI.NML_N_EditLocalDevList(MyUtil.getDevInfoByJson(devInfo, 2));
		// 刷新缓存列表
		MyUtil.loadDeviceInfoList(dbHelper);
		showMsg(R.string.updateSuccess);
		// The activity finishes only after the database update, the library call and the list
		// reload have run.
		finish();
	}

	private int toInt(EditText edt) {
		try {
			// Trimmed first, so surrounding spaces do not cause a parse failure. Example: " 80 "
			// gives 80.
			return Integer.parseInt(edt.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

/*
 * Drives a screen that opens a chosen lock. A spinner lists lock names from DBDataHelper, and
 * selecting position n picks the device at index n of LockDecives, so both lists must share one
 * order. Tapping the control sends a command over SocketThreadManager with this handler as the
 * reply target, shows the open images and disables the control. A Timer then posts message 20
 * after five seconds to restore the closed images and re-enable it. The Timer runs on its own
 * thread, so every view change goes through the main-looper handler.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.galmelia.cs_home.model.DeviceModelAll;
import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.SocketThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalKeyActivity extends BaseActivity implements
		View.OnClickListener {

	private Spinner personalkey_spinner;
	private String areaName = "";
	private ImageView personalkey_door;
	private Bitmap bitDoorOpen;
	private Bitmap bitDoorClose;
	private ImageView personalkey_locked;
	private ImageView personalkey_control;
	private Bitmap bitControl;
	private Bitmap bitLocked;
	private Bitmap bitUnLocked;
	private RelativeLayout personalkey_rela;
	private Bitmap bitRelaBg;
	private Bitmap bitSpinner;

	private String message = "";
	private String deviceName = "";
	private List<String> AllLockNames = new ArrayList<String>();
	private ArrayAdapter<String> spinnerAdapter;

	private DeviceModelAll device;

	/**
	 * What 1 carries a socket reply, and a toast appears only when the reply contains the OK
	 * marker. What 20 comes from the timer task.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				String info = msg.obj.toString();

				if (info.trim().length() > 0 && info.contains("*JOYRILL*OK#")) {

					sendMyToast(R.string.operation_ok);
				}
				break;
			case 20:
				changeBackImage();
				personalkey_control.setEnabled(true);

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_personalkey);

		// The names must be loaded before the adapter is built, because the adapter wraps this
		// list.
		AllLockNames = DBDataHelper.instance().getAllLockNames();
		deviceName = getIntent().getStringExtra("devname");

		mActionBarRight.setVisibility(View.GONE);
		
		// The "cmd" extra holds a device id. The default of 0 skips the search, leaving the
		// spinner on its first item.
		int devID = getIntent().getIntExtra("cmd", 0);

		initView();

		personalkey_spinner.setOnItemSelectedListener(itemSelectedListener);
		spinnerAdapter = new ArrayAdapter<String>(PersonalKeyActivity.this,
				R.layout.personalkey_spinner_item, AllLockNames);
		spinnerAdapter
				.setDropDownViewResource(R.layout.personalkey_spinner_dropdown_item);
		personalkey_spinner.setAdapter(spinnerAdapter);
		
		
		if(devID > 0){
			for (DeviceModelAll dev : DBDataHelper.instance().LockDecives) {

				if (dev.getId() == devID) {

					device = dev;
					// Selects the tapped lock, so the spinner's first selection keeps it.
					personalkey_spinner.setSelection(DBDataHelper.instance().LockDecives.indexOf(dev));
					
					break;
				}
			}
		}

	}

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			device = DBDataHelper.instance().LockDecives.get(position);
			// The first selection shows the name passed as "devname", and clearing it makes later
			// selections show the spinner's own name. When the extra is absent, getStringExtra
			// gives null and the spinner name is used from the start.
			if (deviceName != null) {

				mActionBarTitle.setText(deviceName);

				deviceName = null;

			} else {

				mActionBarTitle.setText(AllLockNames.get(position));

				deviceName = null;

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Each bitmap is decoded once and kept in a field, so the open and closed swaps reuse them
	 * instead of decoding again.
	 */
	@SuppressLint("NewApi")
	public void initView() {

		personalkey_rela = (RelativeLayout) findViewById(R.id.personalkey_rela);
		bitRelaBg = BitmapUtil.readBitmap(this, R.drawable.personalkey_bg);
		personalkey_rela.setBackgroundDrawable(new BitmapDrawable(
				getResources(), bitRelaBg));

		personalkey_door = (ImageView) findViewById(R.id.personalkey_door);
		bitDoorClose = BitmapUtil.readBitmap(this, R.drawable.personalkey_close);
		bitDoorOpen = BitmapUtil.readBitmap(this, R.drawable.personalkey_open);
		personalkey_door.setImageBitmap(bitDoorClose);

		personalkey_locked = (ImageView) findViewById(R.id.personalkey_locked);
		bitLocked = BitmapUtil.readBitmap(this, R.drawable.personalkey_locked);
		bitUnLocked = BitmapUtil.readBitmap(this,
				R.drawable.personalkey_unlocked);
		personalkey_locked.setImageBitmap(bitLocked);

		personalkey_control = (ImageView) findViewById(R.id.personalkey_control);
		bitControl = BitmapUtil.readBitmap(this,
				R.drawable.personalkey_control);
		personalkey_control.setImageBitmap(bitControl);
		personalkey_control.setOnClickListener(this);

		personalkey_spinner = (Spinner) findViewById(R.id.personalkey_spinner);
		bitSpinner = BitmapUtil.readBitmap(this,
				R.drawable.personalkey_spinner_bg);
		personalkey_spinner.setBackgroundDrawable(new BitmapDrawable(
				getResources(), bitSpinner));

	}

	/**
	 * One Timer serves the whole activity. The control stays disabled until the restore message
	 * arrives, so taps cannot queue overlapping restores.
	 */
	private Timer timer = new Timer();

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.personalkey_control:

			try {

				// For a device of type 3 with id 12, this builds *JOYRILL*COMMAND*3*12*255*CRC#.
				// Any exception, including a null device, is caught and printed, and the images
				// still swap below.
				message = "*JOYRILL*COMMAND*" + device.getDeviceType() + "*"
						+ device.getId() + "*" + "255" + "*CRC#";
				SocketThreadManager.sharedInstance().sendMsg(message, handler);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The images switch to open straight away, without waiting for a reply; only the toast
			// depends on the reply.
			changeImage();
			// restore the locked images after five seconds
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(20);

				}
			}, 5000);
			personalkey_control.setEnabled(false);

			break;
			
		case R.id.actionbar_left:
			
			// Goes back the same way as the system back key.
			onBackPressed();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// 取消计时器, 结束它的线程
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Restores the locked and closed images, undoing changeImage.
	 */
	protected void changeBackImage() {

		personalkey_locked.setImageBitmap(bitLocked);
		personalkey_door.setImageBitmap(bitDoorClose);
	}

	private void changeImage() {

		personalkey_locked.setImageBitmap(bitUnLocked);
		personalkey_door.setImageBitmap(bitDoorOpen);
	}
}

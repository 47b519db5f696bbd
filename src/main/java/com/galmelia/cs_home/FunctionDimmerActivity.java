/*
 * Controls one dimmer over the shared socket connection. It asks the device for its state on
 * create and on restart, shows the reported brightness on a percentage seek bar, and sends a new
 * level when a step button is pressed or the user releases the bar. The device uses 0-255, so
 * values are scaled each way. Replies come back through inHandler on the main thread, which is the
 * only place device data moves the bar.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmelia.cs_home.util.SocketThreadManager;

@SuppressLint("HandlerLeak")
public class FunctionDimmerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_dimmer);
		mActionBarTitle.setText(getResources().getString(
				R.string.actionbar_title_dimmer));
		// Extra "item" is the device type and "cmd" the device id used in every message here.
		devTypeID = getIntent().getIntExtra("item", 0);
		devID = getIntent().getIntExtra("cmd", 0);

		// Sent before initView, but the reply is handled through inHandler on the main thread,
		// which cannot run until onCreate returns, by which time mSeekBar is set.
		message = "*JOYRILL*STATE*1*" + devID + "*CRC";
		SocketThreadManager.sharedInstance().sendMsg(message, inHandler);

		initView();

	}

	private TextView mBrightnessTxt;
	private ImageButton mMinusImgBtn;
	private ImageButton mAddImgBtn;
	private SeekBar mSeekBar;
	int seekbarValue;
	int devTypeID;
	int devID;
	public String message = "";

	boolean isSelf = false;

	Handler inHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// State reply carries the brightness (0-255) between ':' and ';'
					String line = msg.obj.toString();
					if (line.trim().length() > 0 && line.contains("STATE")) {
						// Example: a reply holding 128 between the colon and the semicolon gives
						// 128*100/255 = 50 after integer division, and setProgress then updates
						// the label to 50%.
						int result = Integer.valueOf(line.substring(
								line.indexOf(":") + 1, line.indexOf(";")));
						mSeekBar.setProgress(result * 100 / 255);
					}
					break;
				}

			} catch (Exception e) {
				// A reply lacking ':' or ';', or holding non-numeric text there, throws inside the
				// try and is only printed, leaving the bar unchanged.
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgbtn_minus:
				// Steps of 10; setProgress clamps any overshoot to the bar's range, and setDimmer
				// still runs when the bar is already at an end.
				if (mSeekBar.getProgress() > 0)
					mSeekBar.setProgress(mSeekBar.getProgress() - 10);
				break;
			case R.id.imgbtn_add:
				if (mSeekBar.getProgress() < 100)
					mSeekBar.setProgress(mSeekBar.getProgress() + 10);
				break;
			}
			setDimmer();
		}
	};

	SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Sends only when a drag ends, not on every change.
			setDimmer();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for user drags and for programmatic setProgress, so the label follows both.
			mBrightnessTxt.setText(String.valueOf(progress) + "%");
		}
	};

	private void initView() {
		mBrightnessTxt = (TextView) findViewById(R.id.lbl_brightness);
		mMinusImgBtn = (ImageButton) findViewById(R.id.imgbtn_minus);
		mAddImgBtn = (ImageButton) findViewById(R.id.imgbtn_add);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);

		mMinusImgBtn.setOnClickListener(clickListener);
		mAddImgBtn.setOnClickListener(clickListener);
		mSeekBar.setOnSeekBarChangeListener(changeListener);
	}

	// Sends the seek bar percentage scaled to the device's 0-255 range
	private void setDimmer() {
		// Example: progress 50 gives 50*255/100 = 127 and sends ...*127*CRC#; reading 127 back
		// shows 49%.
		seekbarValue = mSeekBar.getProgress();
		if (seekbarValue > 0) {
			message = "*JOYRILL*COMMAND*" + devTypeID + "*" + devID + "*"
					+ mSeekBar.getProgress() * 255 / 100 + "*CRC#";
		} else {
			// At 0 the level field is written as a literal 0.
			message = "*JOYRILL*COMMAND*" + devTypeID + "*" + devID
					+ "*0*CRC#";
		}

		SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Queries the state again when the activity returns, so the bar reflects any change made
		// while it was stopped.
		message = "*JOYRILL*STATE*1*" + devID + "*CRC";
		SocketThreadManager.sharedInstance().sendMsg(message, inHandler);
	}
}

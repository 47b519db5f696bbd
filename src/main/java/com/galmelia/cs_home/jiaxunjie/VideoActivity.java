/*
 * Shows live video from one camera channel by polling. onResume opens the stream and starts
 * frameTask. Each run pulls a frame, copies its pixels into one reused Bitmap and reschedules
 * itself on the main-thread Handler every FRAME_DELAY ms, until the library returns null. onPause
 * removes the task and closes the stream, so every resume opens it again. snapshot saves the
 * current bitmap as a timestamped JPEG, and both close paths return RESULT_OK to the caller.
 */
package com.galmelia.cs_home.jiaxunjie;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.JNMLib.JNMLib_JNI;
import com.galmelia.cs_home.BaseActivity;
import com.galmelia.cs_home.R;
import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.model.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description 实时视频、截图
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Delay between polls in milliseconds, so at most about ten frames per second.
	 */
	private static final int FRAME_DELAY = 100;
	private DeviceInfo devInfo;
	private ImageView myVideoView;
	private Bitmap frameBitmap;
	/**
	 * True only while frames keep arriving; snapshot refuses to save while it is false.
	 */
	private boolean isPlaying = false;
	private Handler mHandler = new Handler();

	/** 取一帧并显示，视频断开时停止 */
	private Runnable frameTask = new Runnable() {
		@Override
		public void run() {
			int[] frame = JNMLib_JNI.NML_V_GetFrame(devInfo.getId(), devInfo.getChnIndex());
			// A null frame ends the polling loop, because the task returns without posting itself
			// again.
			if (frame == null) {
				isPlaying = false;
				sendMyToast(R.string.video_connect_lose);
				return;
			}
			// Stride and size are FRAME_WIDTH x FRAME_HEIGHT, matching the bitmap created in
			// onCreate.
			frameBitmap.setPixels(frame, 0, JNMLib_JNI.FRAME_WIDTH, 0, 0, JNMLib_JNI.FRAME_WIDTH, JNMLib_JNI.FRAME_HEIGHT);
			myVideoView.setImageBitmap(frameBitmap);
			myVideoView.invalidate();
			mHandler.postDelayed(this, FRAME_DELAY);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_stream);
		String id = getIntent().getStringExtra("id");
		// The "id" extra must match an entry in DEV_INFOS. If several match, the last one wins.
		for (DeviceInfo temp : Constants.DEV_INFOS) {
			if (temp.getId().equals(id)) {
				devInfo = temp;
			}
		}
		mActionBarTitle.setText(devInfo.getDeviceName());
		mActionBarRight.setVisibility(View.GONE);
		myVideoView = (ImageView) findViewById(R.id.myVideoView);
		findViewById(R.id.imgbtn_camera).setOnClickListener(this);
		findViewById(R.id.imgbtn_close).setOnClickListener(this);
		// One bitmap is allocated once and overwritten by every frame, so snapshot always saves
		// the latest frame shown.
		frameBitmap = Bitmap.createBitmap(JNMLib_JNI.FRAME_WIDTH, JNMLib_JNI.FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (JNMLib_JNI.NML_V_OpenStream(devInfo.getId(), devInfo.getChnIndex()) == 0) {
			isPlaying = true;
			mHandler.post(frameTask);
		} else {
			sendMyToast(R.string.toast_probe_video_fault);
		}
	}

	@Override
	protected void onPause() {
		// Callbacks are removed before the stream closes, so frameTask cannot poll the stream
		// after this point.
		mHandler.removeCallbacks(frameTask);
		isPlaying = false;
		JNMLib_JNI.NML_V_CloseStream(devInfo.getId(), devInfo.getChnIndex());
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_camera:
			snapshot();
			break;
		case R.id.imgbtn_close:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * 截图保存到 SDCardRoot/camera_设备名/
	 */
	public void snapshot() {
		if (!isPlaying) {
			sendMyToast(R.string.toast_probe_shot_fault);
			return;
		}
		// Each device gets its own folder, named after its display name, under
		// Constants.SDCardRoot.
		File dir = new File(Constants.SDCardRoot + "camera_" + devInfo.getDeviceName() + "/");
		dir.mkdirs();
		// File names carry a millisecond timestamp, so quick successive snapshots do not overwrite
		// each other.
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// JPEG at quality 90. The toast reflects the boolean that compress returns.
			boolean ok = frameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			sendMyToast(ok ? R.string.toast_probe_shot_ok : R.string.toast_probe_shot_fault);
		} catch (IOException e) {
			sendMyToast(R.string.toast_probe_shot_fault);
		}
	}
}

/*
 * Decodes QR codes from camera preview frames that the host passes to onPreviewFrame. The
 * luminance plane of each frame is shown as a thumbnail and run through a QR reader. The first
 * success sets decoded, and every later frame is then ignored. On the UI thread, a decode plays a
 * beep and returns the text as the result extra with RESULT_OK.
 */
package com.galmelia.cs_home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：摄像头是设备，预览帧由宿主交给 onPreviewFrame；解出后响一声，返回 RESULT_OK 和 "result"。
 */
public class MipcaActivityCapture extends Activity {

	private ImageView preview_view;
	private boolean decoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		preview_view = (ImageView) findViewById(R.id.preview_view);
	}

	/**
	 * 摄像头的一帧预览（YUV，如 NV21：前 width*height 字节为亮度），任何线程都可调用。
	 * @return 解出二维码时为 true
	 */
	public synchronized boolean onPreviewFrame(byte[] data, int width, int height) {
		// Once a code has been found, every later frame returns false at once, so only one result
		// is ever delivered.
		if (decoded) {
			return false;
		}
		// The crop covers the whole frame, starting at 0,0 and spanning width by height, and the
		// image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		final Bitmap thumb = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		Result result = null;
		try {
			// A frame with no readable code throws ReaderException and leaves decoded false; other
			// runtime errors reach the caller.
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
		} catch (ReaderException e) {
			// 本帧没有二维码
		}
		// result is non-null only when decoded became true in this call, so the text is read only
		// in that case.
		final String text = decoded ? result.getText() : null;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				preview_view.setImageBitmap(thumb);
				if (text != null) {
					handleDecode(text);
				}
			}
		});
		return decoded;
	}

	private void handleDecode(String text) {
		// create returns null when the sound cannot be prepared; the scan result is still
		// returned, just without a beep.
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases each player once its sound has finished.
					mp.release();
				}
			});
			player.start();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}

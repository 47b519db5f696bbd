/*
 * Loads images for ImageViews in three layers: soft references in memory shared by the whole
 * process, a file copy under APP_ROOT, and a download through ApiClient.fetch. loadBitmap shows a
 * bitmap from memory at once if it has one. Otherwise it shows the default bitmap while a pool of
 * three threads runs getBitmap, and the result is posted to the main thread. imageViews records
 * the latest url requested for each view, and this decides whether a late result may still be
 * shown.
 */
package com.galmelia.cs_home.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galmelia.cs_home.constant.AppConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载:先显示默认图,再在后台取图。
 * 取到的图片在 APP_ROOT 下留一份本地副本,路径为 URL 的最后 mode+1 段,
 * 如 mode 1:http://主机/<id>/<名称> 存为 APP_ROOT/<id>/<名称>;
 * mode 3:http://主机/<id>/1/<日期>/<名称> 存为 APP_ROOT/<id>/1/<日期>/<名称>
 */
public class BitmapManager {

	/**
	 * Shared by all instances. Soft references let the runtime reclaim bitmaps under memory
	 * pressure, and reclaimed bitmaps are reloaded from the file copy.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	// 每个 ImageView 当前要显示的 url(列表复用 View 时只显示最后一次请求的图片)
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	public void loadBitmap(final String url, final int mode, final ImageView imageView) {
		imageViews.put(imageView, url);
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = getBitmap(url, mode);
				if (bmp == null) {
					return;
				}
				cache.put(url, new SoftReference<Bitmap>(bmp));
				handler.post(new Runnable() {
					public void run() {
						// Checked on the main thread when the result arrives, not when the task
						// was queued.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/**
	 * 先读本地副本,没有则下载并保存
	 */
	private Bitmap getBitmap(String url, int mode) {
		String[] parts = url.split("/");
		StringBuilder path = new StringBuilder(AppConstant.APP_ROOT);
		for (int i = Math.max(0, parts.length - mode - 1); i < parts.length; i++) {
			path.append(parts[i]);
			if (i < parts.length - 1) {
				path.append('/');
			}
		}
		File file = new File(path.toString());
		// length() is 0 for a missing file, so this also covers absence. A copy that cannot be
		// decoded falls through to a fresh download.
		if (file.length() > 0) {
			Bitmap bmp = BitmapUtil.getImageFromFile(file.getPath());
			if (bmp != null) {
				return bmp;
			}
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (!ApiClient.fetch("GET", url, null, data)) {
			return null;
		}
		try {
			file.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(file);
			data.writeTo(os);
			os.close();
			Bitmap bmp = BitmapUtil.getImageFromFile(file.getPath());
			if (bmp != null) {
				return bmp;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when writing or decoding failed. The file is removed so the next call downloads
		// again.
		file.delete();
		return null;
	}
}

/*
 * Static helpers that decode images from raw resources and files, and split a colour into its
 * channels.
 */
package com.galmelia.cs_home.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取
 */
public class BitmapUtil {

	/**
	 * 读取资源图片(按原尺寸解码,不做密度缩放,省内存)
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		return readBitmap(context.getResources(), resId);
	}

	private static Bitmap readBitmap(Resources resources, int resId) {
		InputStream is = resources.openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				// Close errors are ignored because the decode has already finished.
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读取资源图片为 Drawable
	 */
	public static Drawable decodeResource(Resources resources, int resId) {
		return new BitmapDrawable(resources, readBitmap(resources, resId));
	}

	/**
	 * 读取本地图片文件,文件不存在或无法解码时返回 null
	 */
	public static Bitmap getImageFromFile(String path) {
		// Missing paths give null here. decodeFile also returns null when the data cannot be
		// decoded.
		if (!new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 颜色拆为 {R, G, B}
	 */
	public static int[] getArgb(int color) {
		// Alpha is dropped. Example: 0x80FF8000 gives {255, 128, 0}.
		return new int[] { Color.red(color), Color.green(color), Color.blue(color) };
	}
}

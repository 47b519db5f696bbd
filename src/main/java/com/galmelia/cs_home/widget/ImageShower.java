/*
 * Full-screen Activity that pages through image strings from the intent with a ViewPager. It shows
 * the alarm device name with an "n/total" counter and closes when an image is tapped. Each page is
 * an ImageView built on demand: web addresses load through BitmapManager, local paths decode from
 * file, and empty or unreadable paths show pic1.
 */
package com.galmelia.cs_home.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.util.BitmapManager;
import com.galmelia.cs_home.util.BitmapUtil;

import java.util.ArrayList;

/**
 * 全屏看图，左右滑动切换。images 为网络地址（http）、本地路径或 ""（本地图片读取失败）；
 * mode 为 BitmapManager 的模式（1 按设备，3 按日期及本地）。
 */
public class ImageShower extends Activity {

	private ArrayList<String> images;
	private String alarmName;
	private int mode;
	private TextView numText;
	private BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageshower);
		images = getIntent().getStringArrayListExtra("images");
		alarmName = getIntent().getStringExtra("alarmdevicename");
		// Mode defaults to 1 and the start position to 0 when not passed.
		mode = getIntent().getIntExtra("mode", 1);
		int position = getIntent().getIntExtra("position", 0);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.pic1));
		numText = (TextView) findViewById(R.id.imageshower_num_tv);
		ViewPager viewPager = (ViewPager) findViewById(R.id.image_shower_viewpager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showNum(position);
			}
		});
		viewPager.setCurrentItem(position);
		// Covers the first page, since onPageSelected doesn't fire when the start position is
		// already the current page, as for 0.
		showNum(position);
	}

	private void showNum(int position) {
		// The counter is 1-based: position 0 of 5 shows "1/5" after the name.
		numText.setText(alarmName + "  " + (position + 1) + "/" + images.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, returned from instantiateItem and removed
			// in destroyItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageShower.this);
			String path = images.get(position);
			// Any string starting with "http" goes to BitmapManager with the mode; the empty
			// string skips decoding and shows pic1.
			if (path.startsWith("http")) {
				bmpManager.loadBitmap(path, mode, imageView);
			} else {
				Bitmap bmp = path.isEmpty() ? null : BitmapUtil.getImageFromFile(path);
				if (bmp != null) {
					imageView.setImageBitmap(bmp);
				} else {
					imageView.setImageResource(R.drawable.pic1);
				}
			}
			// 点击图片关闭
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The page fills the pager.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

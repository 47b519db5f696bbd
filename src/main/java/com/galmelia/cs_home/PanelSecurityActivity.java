/*
 * Hosts a single security page, a PanelFragmentJXJ, in a ViewPager over a background image. The
 * adapter creates the fragment only when it is first requested and records the instance actually
 * attached, so Back presses and page-selection callbacks reach the live fragment. onActivityResult
 * closes the screen for request code 1 when TApplication.isFloatView is set.
 */
package com.galmelia.cs_home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmelia.cs_home.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class PanelSecurityActivity extends BaseFragmentActivity {
	private static final String TAG = "Security";
	private ImageView iv_panal_security;
	private int nowpage = 0;

	private MyPagerAdapter adapter;
	private ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panel_security);
		initView();
	}

	@Override
	public void onBackPressed() {
		// Back is handled by the fragment when doBackPressed returns true; only otherwise does the
		// activity go back.
		if (adapter.getItem(nowpage).doBackPressed()) {
		} else {
			super.onBackPressed();
		}
	}

	private void initView() {
		mActionBarTitle.setText(R.string.actionbar_title_security);

		iv_panal_security = (ImageView) findViewById(R.id.iv_panal_security);
		// 贴图加载
		iv_panal_security.setBackgroundDrawable(BitmapUtil.decodeResource(getResources(), R.drawable.look_bg));

		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// setCheck(0) runs only when page 0 is selected coming from another page; with a
				// single page and nowpage starting at 0, it does not fire.
				if (nowpage != position) {
					if (position == 0) {
						adapter.setCheck(0);
					}
				}
				nowpage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		adapter.notifyDataSetChanged(); 

		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public int mode;
		public List<String> titles = new ArrayList<String>();
		public List<Object> fragments = new ArrayList<Object>();

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// Creates exactly one page. titles sets getCount, and fragments holds a null slot per
			// page until getItem fills it.
			for (int i = 0; i < 1; i++) {
				titles.add("title " + i);
				fragments.add(null);
			}
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		/**
		 * Calls onResume directly on the page's fragment, creating it through getItem if its slot
		 * is still empty.
		 */
		public void setItem(int position) {
			BaseFragment fragment = getItem(position);
			fragment.onResume();
		}

		public void setCheck(int position) {
			switch (position) {
			case 0:
				getItem(0).doChangeView();
				break;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 重建后 FragmentManager 恢复的页面不经 getItem,记下实际显示的那个
			Object fragment = super.instantiateItem(container, position);
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public BaseFragment getItem(int position) {
			BaseFragment mfragment = (BaseFragment) fragments.get(position);
			Log.v(TAG, "getItem " + position + " " + mfragment);
			// Position 0 is the only page built; the new fragment is stored so later calls return
			// the same instance.
			if (mfragment == null) {
				switch (position) {
				case 0:
					mfragment = PanelFragmentJXJ.newInstance();
					break;
				}
				fragments.set(position, mfragment);
			}
			return mfragment;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Codes 2 and 3 do nothing.
			if (TApplication.isFloatView)
				finish();
			break;
		case 2:
			break;
		case 3:
			break;
		}
	}

}

/*
 * Stand-in for the sliding menu library's SlidingFragmentActivity
 * (com.jeremyfeinstein.slidingmenu.lib.app), which no registry serves. Written from its callers
 * (BaseSlidingFragmentActivity, MainActivity): a support-v4 FragmentActivity whose content view is
 * a SlidingMenu; setContentView fills the SlidingMenu's content, setBehindContentView its left
 * menu. The lifecycle methods are left as FragmentActivity has them.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
	}

	/**
	 * Optional here, but the library's activity throws IllegalStateException after onCreate unless
	 * both this and setContentView were called in it.
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}

/*
 * Pager of GridView pages built in advance, with titles read from a parallel list; titles needs at
 * least as many entries as there are pages.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

/**
 * 每个区域一页设备格子，页标题是区域名（供页签条显示）。
 */
public class MyViewPagerAdapter extends MyPagerAdapter {

	private List<String> titles;

	public MyViewPagerAdapter(Context context, List<GridView> pages, List<String> titles) {
		super(pages);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}

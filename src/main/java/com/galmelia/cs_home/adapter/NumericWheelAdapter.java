/*
 * Wheel adapter for a run of consecutive integers, in which item i shows minValue + i and both
 * ends are included. Each row is a plain centred TextView, reused whenever the wheel passes one
 * back. Observers are registered with a DataSetObservable.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的数字项：min 到 max，第 i 项是 min + i。
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// The range includes both ends: 1 to 12 gives 12 - 1 + 1 = 12 items, and a maxValue of one
		// below minValue gives 0.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int item, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText(String.valueOf(minValue + item));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		// Only a TextView can be reused; any other view is replaced by a new one.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		// 8 dp of top and bottom padding converted to pixels, so a density of 2.0 gives 16 px.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(24);
		view.setTextColor(Color.BLACK);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}

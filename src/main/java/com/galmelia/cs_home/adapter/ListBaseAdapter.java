/*
 * Base adapter over a list held by the caller. Count and items come straight from the list, each
 * row's id is its position, and subclasses build their rows with the shared inflater.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 持有一个列表的 BaseAdapter：行数、行项取自列表，行视图由子类用 inflater 做。
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected LayoutInflater inflater;

	public ListBaseAdapter(Context context, List<T> list) {
		// The list is kept by reference, so changes the caller makes appear after
		// notifyDataSetChanged.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

/*
 * Name list adapter that highlights one row using its own selectedPosition, inflater and context.
 * List storage, getItem and data updates are inherited from MenuLeftAdapter, and the constructor
 * fills the list through setList.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.cs_home.R;

import java.util.List;

/**
 * 定时里可选的场景、区域或设备名列表，选中的一行高亮。列表的 setList/dataChanged 沿用 MenuLeftAdapter。
 */
public class ClockSceneAdapter extends MenuLeftAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;

	public ClockSceneAdapter(Context context, List<String> list) {
		setList(list);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Does not redraw the list. Call notifyDataSetInvalidated afterwards.
	 */
	@Override
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clockscene_item_list, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.clockscene_item_linear);
			holder.item_text = (TextView) convertView.findViewById(R.id.clockscene_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background on every bind, so a recycled view that was highlighted
		// loses its colour when it shows another row.
		if (selectedPosition == position) {
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.clock_list_selected));
		} else {
			holder.layout.setBackgroundDrawable(null);
		}
		holder.item_text.setText(getItem(position));
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout layout;
		public TextView item_text;
	}
}

/*
 * Binds ClockParamModel entries to rows with a full-width left part and a right part whose width
 * is given to the constructor. Each row shows the name, the execution time and a SwitchButton.
 * Switch changes go to the handler as message 50, carrying a Bundle with the row position and a
 * selection flag. Taps on the right part go to IOnItemRightClickListener with the position. Rows
 * are recycled through the ViewHolder kept in the view tag.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.control.SwitchButton;
import com.galmelia.cs_home.model.ClockParamModel;

import java.util.ArrayList;
import java.util.List;

public class ClockAdapter extends BaseAdapter {

	private List<ClockParamModel> list;
	private LayoutInflater inflater;
	private Handler mHandler;
	private int mRightWidth = 0;
	private IOnItemRightClickListener mListener = null;

	/**
	 * Leaves list, inflater and handler unset; only the five-argument constructor assigns them.
	 */
	public ClockAdapter() {
	};

	// 构造函数
	public ClockAdapter(Context context, List<ClockParamModel> list,
			Handler handler, int rightWidth, IOnItemRightClickListener il) {
		setList(list);
		this.inflater = LayoutInflater.from(context);
		mHandler = handler;
		mRightWidth = rightWidth;
		mListener = il;
	}

	/** ListView数据源 */
	public void setList(List<ClockParamModel> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<ClockParamModel>();
		}
	}

	public void dataChanged(List<ClockParamModel> list) {
		setList(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ClockParamModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.clock_item_list, null);
			holder = new ViewHolder();
			holder.item_left = convertView.findViewById(R.id.clock_item_left);
			holder.item_right = convertView.findViewById(R.id.clock_item_right);

			holder.clock_itemtext_name = (TextView) convertView
					.findViewById(R.id.clock_itemtext_name);
			holder.clock_itemtext_time = (TextView) convertView
					.findViewById(R.id.clock_itemtext_time);
			holder.clock_itemtext_switch = (SwitchButton) convertView
					.findViewById(R.id.clock_itemtext_switch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Layout params are rebuilt on every bind, so a recycled row always takes the current
		// mRightWidth. With a rightWidth of 0 the right part gets zero width.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);

		holder.clock_itemtext_name.setText(getItem(position).getName());
		holder.clock_itemtext_time.setText(getItem(position).getExecTime());

		// An enabled value of "0" turns the switch on; any other value, including null, turns it
		// off.
		if ("0".equalsIgnoreCase(getItem(position).getEnabled())) {
			holder.clock_itemtext_switch.setSwitch(true);
		} else {
			holder.clock_itemtext_switch.setSwitch(false);
		}

		// A new listener is set on every bind, so a recycled switch reports the position it is
		// bound to now, not its first one.
		holder.clock_itemtext_switch
				.setOnChangeListener(new SwitchButton.OnChangeListener() {
					@Override
					public void onChange(SwitchButton sb, boolean state) {

						Bundle b = new Bundle();
						b.putInt("clockposition", position);
						// The flag is sent negated: a state of true posts clockselect false.
						b.putBoolean("clockselect", !state);
						// The Bundle is sent as the message's obj, so the handler must cast it
						// back; mHandler must be non-null.
						mHandler.obtainMessage(50, b).sendToTarget();
					}
				});

		holder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is optional; with null, taps on the right part do nothing.
				if (mListener != null) {
					mListener.onRightClick(v, position);
				}
			}
		});

		return convertView;
	}

	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

	public class ViewHolder {
		public View item_left;
		public View item_right;
		public TextView clock_itemtext_name;
		public TextView clock_itemtext_time;
		public SwitchButton clock_itemtext_switch;
	}

}

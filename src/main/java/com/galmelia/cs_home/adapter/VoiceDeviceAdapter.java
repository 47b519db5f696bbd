/*
 * Lists devices described as maps, showing each map's name entry and highlighting one selected row
 * with a solid colour.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.cs_home.R;

import java.util.List;
import java.util.Map;

public class VoiceDeviceAdapter extends BaseAdapter {
	private List<Map<String,?>> list;
	private LayoutInflater inflater;
	private Context context;
	public int res;
	
	public VoiceDeviceAdapter(){}
	
	public VoiceDeviceAdapter(Context context,List<Map<String,?>> list,int res){
		this.res = res;
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Map<String,?> getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private int selectedPosition = -1;
	/**
	 * Triggers a redraw immediately, so the highlight moves as soon as this is called; -1 clears
	 * it.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		View view = inflater.inflate(res, null);
		// layout and item_text are fields, so after a list pass they refer to whichever row was
		// built last.
		layout = (LinearLayout) view.findViewById(R.id.device_item_layout);
		item_text = (TextView) view.findViewById(R.id.device_name_item_text);
		
		if (selectedPosition == position) {
			layout.setBackgroundColor(context.getResources().getColor(R.color.clock_list_selected));
		} else {
			layout.setBackgroundDrawable(null);
		}

		// Every map must hold a non-null name entry, or toString throws.
		item_text.setText(getItem(position).get("name").toString());
		return view;
	}
	
	public LinearLayout layout;
	public TextView item_text;
}

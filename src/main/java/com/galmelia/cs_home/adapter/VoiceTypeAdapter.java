/*
 * Lists voice types from two parallel string-array resources: the first supplies the text shown in
 * each row, the second the value that getItem returns for the same position.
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

import java.util.Arrays;
import java.util.List;

public class VoiceTypeAdapter extends BaseAdapter {
	private List<String> typelist;
	private List<String> valuelist;
	private LayoutInflater inflater;
	private Context context;
	public int res;
	
	public VoiceTypeAdapter(){}
	
	public VoiceTypeAdapter(Context context,int res){
		this.res = res;
		this.typelist = Arrays.asList(context.getResources().getStringArray(R.array.voice_type_array));
		this.valuelist = Arrays.asList(context.getResources().getStringArray(R.array.voice_type_value));
		this.context = context;
		
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The count comes from the label array, so the value array needs at least as many entries
		// for getItem to cover every row.
		return typelist.size();
	}
	@Override
	public String getItem(int position) {
		return valuelist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows reuse the device item layout and its ids; a fresh row is inflated on each call, and
		// the last one built stays in the public fields.
		View view = inflater.inflate(res, null);
		layout = (LinearLayout) view.findViewById(R.id.device_item_layout);
		item_text = (TextView) view.findViewById(R.id.device_name_item_text);
		
		item_text.setText(typelist.get(position));
		return view;
	}
	
	public LinearLayout layout;
	public TextView item_text;
}

/*
 * List adapter whose rows show each map's name value, reusing the TextView that is stored as the
 * row's tag.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmelia.cs_home.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 报警图片的设备或日期列表，每行显示该项的 "name"。
 */
public class AlarmImagesAdapter extends ListBaseAdapter<HashMap<String, String>> {

	public AlarmImagesAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item_text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alarmimages_item_list, null);
			item_text = (TextView) convertView.findViewById(R.id.alarmimages_item_text);
			convertView.setTag(item_text);
		} else {
			item_text = (TextView) convertView.getTag();
		}
		// A map without a name key yields null, which the TextView shows as empty text.
		item_text.setText(getItem(position).get("name"));
		return convertView;
	}
}

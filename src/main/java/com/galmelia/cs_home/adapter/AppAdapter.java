/*
 * Grid adapter for a room's devices. Each map supplies an icon resource id under icon and a
 * DeviceModelAll under device, and each cell shows that icon and the device's name. Cells are
 * recycled, with a ViewHolder kept as the view's tag.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.model.DeviceModelAll;

import java.util.HashMap;
import java.util.List;

/**
 * 房间页的设备格子：每项的 "icon" 是图标资源 id，"device" 是 DeviceModelAll（显示其名称）。
 */
public class AppAdapter extends ListBaseAdapter<HashMap<String, Object>> {

	public AppAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_layout_device, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.img_device_icon);
			holder.name = (TextView) convertView.findViewById(R.id.lbl_device_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = getItem(position);
		// The casts require icon to be an Integer and device to be a DeviceModelAll; a missing
		// icon key unboxes null and throws.
		holder.icon.setImageResource((Integer) map.get("icon"));
		holder.name.setText(((DeviceModelAll) map.get("device")).getDeviceName());
		return convertView;
	}

	public class ViewHolder {
		public ImageView icon;
		public TextView name;
	}
}

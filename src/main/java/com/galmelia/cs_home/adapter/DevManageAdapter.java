/*
 * Lists DeviceInfo entries with the device name, its id, a defence icon and an online or offline
 * bitmap. A tap on the defence icon posts message 2002 and a tap on the row layout posts 2003,
 * each with the position as arg1, to the handler given to the constructor. updateView sets one
 * device's login flag and redraws the list. The two status bitmaps are decoded once and shared by
 * all rows.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.model.DeviceInfo;

import java.util.List;

public class DevManageAdapter extends BaseAdapter {
	
	private LayoutInflater myInflater;
	private List<DeviceInfo> items;
	Handler mHandler;
	private Bitmap mIcon_online;
	private Bitmap mIcon_unline;

	public DevManageAdapter(Context context, List<DeviceInfo> devInfo,
			ListView listView, Handler handler) {// provide a suitable constructor (depends on the kind of dataset)
		
		myInflater = LayoutInflater.from(context);
		items = devInfo;
		mHandler = handler;
		// Both bitmaps are decoded here once rather than per row, so every row shares the same two
		// instances.
		mIcon_online = BitmapFactory.decodeResource(context.getResources(), R.drawable.dev_online);
		mIcon_unline = BitmapFactory.decodeResource(context.getResources(), R.drawable.dev_unline);
	}

	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position is returned as the row id.
	 */
	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so the holder exists
		// only for this call.
		View view = myInflater.inflate(R.layout.dev_item, null);
		ViewHolder holder = new ViewHolder();

		holder.f_title = (TextView) view.findViewById(R.id.devName);
		holder.f_text = (TextView) view.findViewById(R.id.devChn);
		holder.f_icon = (ImageView) view.findViewById(R.id.devImage);
		holder.f_defense =(ImageView) view.findViewById(R.id.devDefense);
		holder.f_layout = (LinearLayout) view.findViewById(R.id.devLayout);
		
		DeviceInfo currentInfo = items.get(position);
		holder.f_text.setText(currentInfo.getId());
		holder.f_title.setText(currentInfo.getDeviceName());
		
		if(currentInfo.getDefence()) {
			holder.f_defense.setImageResource(R.drawable.security_defense_true);
		}else {
			holder.f_defense.setImageResource(R.drawable.security_defense_false);
		}	
		
		holder.f_defense.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// arg1 carries the position and arg2 is always 0; message 2003 below uses the same
				// layout.
				mHandler.obtainMessage(2002, position, 0).sendToTarget();
			}
		});
		
		holder.f_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(2003, position, 0).sendToTarget();
			}
		});

		Bitmap bitMap;
		// Only a login value of 0 shows the offline icon; any other value shows online.
		if (currentInfo.getIsLogin() == 0) {
			bitMap = mIcon_unline;
		} else {
			bitMap = mIcon_online;
		}
		holder.f_icon.setImageBitmap(bitMap);
		return view;
	}

	/**
	 * index must be a valid position in items. true sets the login flag to 1 and false sets it to
	 * 0, then the rows are rebound so the icon follows.
	 */
	public void updateView(int index, boolean status) {
		
		if (status) {
			items.get(index).setIsLogin(1);// show on image
		} else {
			items.get(index).setIsLogin(0);// show off image
		}
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView f_title;
		TextView f_text;
		ImageView f_icon;
		ImageView f_defense;
		LinearLayout f_layout;
	}
}

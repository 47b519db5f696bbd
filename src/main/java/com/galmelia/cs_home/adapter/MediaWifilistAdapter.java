/*
 * Binds MediaInfoModel entries to rows that show a wifi id and a remark. The row whose id equals
 * the hosting MediaPlayActivity's wifiId field is drawn selected. A long press posts 3000, a tap
 * posts 3001 and a tap on the row's button posts 3002. Each message carries the position as a
 * boxed Integer in obj. Rows are recycled through the ViewHolder tag.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.cs_home.MediaPlayActivity;
import com.galmelia.cs_home.R;
import com.galmelia.cs_home.model.MediaInfoModel;

import java.util.ArrayList;
import java.util.List;

public class MediaWifilistAdapter extends BaseAdapter {

	private List<MediaInfoModel> list;
	private LayoutInflater inflater;
	private Context context;
	Handler mHandler;

	/**
	 * Leaves list, inflater, context and handler unset; only the three-argument constructor
	 * assigns them.
	 */
	public MediaWifilistAdapter() {
	}

	public MediaWifilistAdapter(Context context, List<MediaInfoModel> list,
			Handler handler) {
		setList(list);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		mHandler = handler;
	}

	public void setList(List<MediaInfoModel> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<MediaInfoModel>();
		}
	}

	public void dataChanged(List<MediaInfoModel> list) {
		setList(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MediaInfoModel getItem(int position) {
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
			convertView = inflater.inflate(R.layout.media_item_wifi, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.media_item_linear);
			holder.item_id = (TextView) convertView
					.findViewById(R.id.media_item_id);
			holder.item_name = (TextView) convertView
					.findViewById(R.id.media_item_name);
			holder.item_btn = (LinearLayout) convertView
					.findViewById(R.id.media_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.item_id.setText(getItem(position).getWifiId());
		holder.item_name.setText(getItem(position).getRemark());
		String id = list.get(position).getWifiId();
		// The context must be a MediaPlayActivity because of this cast, and its wifiId must be
		// non-null because equals is called on it.
		String wifiId = ((MediaPlayActivity) context).wifiId;
		// Comparison is exact, so an entry with a null id is never selected. The selected flag is
		// set both ways because recycled rows keep their old state.
		if (wifiId.equals(id)) {
			holder.layout.setSelected(true);
		} else {
			holder.layout.setSelected(false);
		}

		holder.layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The position goes into obj rather than arg1, so the handler reads an Integer
				// from msg.obj.
				mHandler.obtainMessage(3000,
						position).sendToTarget();
				// Returning false leaves the long press unconsumed, so the framework can still run
				// the click listener when the finger lifts, posting 3001 after 3000.
				return false;
			}
		});
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(3001, position)
						.sendToTarget();

			}
		});
		holder.item_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(3002,
						position).sendToTarget();
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public LinearLayout layout;
		public LinearLayout item_btn;
		public TextView item_id;
		public TextView item_name;
	}
}

/*
 * Track list adapter in which each row shows a MediaModel's name and album, and the row at
 * selectedPosition gets the selected colour. A tap on a row sends message 3003 to the supplied
 * handler, with the row index as obj. The adapter never changes the selection by itself; the
 * handler's owner has to call setSelectedPosition and redraw the list.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.model.MediaModel;

import java.util.List;

/**
 * 播放器的曲目列表：每行曲名和专辑，正在播放的一行高亮；点一行发 3003，obj 为行号。
 */
public class MediaListAdapter extends ListBaseAdapter<MediaModel> {

	private Context context;
	private Handler mHandler;
	private int selectedPosition = -1;

	public MediaListAdapter(Context context, List<MediaModel> list, Handler handler) {
		super(context, list);
		this.context = context;
		mHandler = handler;
	}

	/**
	 * -1 means no row is highlighted. Does not redraw the list.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_item_list, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.media_item_linear);
			holder.item_left = (TextView) convertView.findViewById(R.id.media_item_left);
			holder.item_right = (TextView) convertView.findViewById(R.id.media_item_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_left.setText(getItem(position).getMediaName());
		holder.item_right.setText(getItem(position).getAlbum());
		// Both branches set the background, so recycled rows do not keep an old highlight.
		if (selectedPosition == position) {
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.clock_list_selected));
		} else {
			holder.layout.setBackgroundDrawable(null);
		}
		// A new listener is set on every bind, so the captured position always matches the row now
		// shown rather than the recycled view's earlier index.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.obtainMessage(3003, position).sendToTarget();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout layout;
		public TextView item_left;
		public TextView item_right;
	}
}

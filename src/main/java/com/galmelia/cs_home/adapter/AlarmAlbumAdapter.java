/*
 * Binds album rows, each a HashMap with "ItemType", "ItemImage" and "ItemState", to image cells.
 * "ItemImage" is appended to the network or local base path depending on whether "ItemType" is
 * "Internet" or "Local". getView loads the picture, records a resolved local path in
 * imageUrlStrings at the same position, and shows a check overlay while isEdit is set. Clicking an
 * image opens ImageShower with the whole path list when not editing. In edit mode the click flips
 * the row's "ItemState" between "On" and "Off" and redraws. The row list and imageUrlStrings are
 * indexed in parallel.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.util.BitmapManager;
import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.widget.ImageShower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmAlbumAdapter extends BaseAdapter {

	/**
	 * Parallel to the row list and written with set(position), so it must hold at least as many
	 * entries. It is cast to ArrayList for the intent extra, so it must be an ArrayList.
	 */
	List<String> imageUrlStrings;
	private int itemViewResource;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> list;
	private HashMap<String, Object> map;
	/**
	 * Read on every bind, so a change shows only after the rows are rebound.
	 */
	public boolean isEdit = false;
	private int alarmMode;
	private String mTitle;
	private BitmapManager bmpManager;
	/**
	 * Index 0 is the checked drawable, used for any state other than "Off"; index 1 is used for
	 * "Off".
	 */
	private int[] imageSelect;
	private String intPath = "";
	private String localPath = "";

	public AlarmAlbumAdapter(Context context,
			ArrayList<HashMap<String, Object>> list,
			List<String> imageUrlStrings, int resource, String title,
			String intAlbumPath, String localAlbumPath, int mode) {
		setList(list);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.itemViewResource = resource;
		this.imageUrlStrings = imageUrlStrings;
		this.mTitle = title;
		this.imageSelect = new int[] { R.drawable.login_checked_new,
				R.drawable.login_normal_new };
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.pic1));
		this.alarmMode = mode;
		intPath = intAlbumPath;
		localPath = localAlbumPath;
	}

	/**
	 * A null list is replaced by an empty one, so getCount and getItem never work on null.
	 */
	public void setList(ArrayList<HashMap<String, Object>> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void dataChanged(ArrayList<HashMap<String, Object>> list) {
		setList(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Kept in a field but overwritten on each bind, so it only ever holds the row bound last.
		map = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(itemViewResource, null);
			holder = new ViewHolder();
			holder.item_image = (ImageView) convertView
					.findViewById(R.id.img_item_alarm_album);
			holder.item_select = (ImageView) convertView
					.findViewById(R.id.select_item_alarm_album);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String ItemType = map.get("ItemType").toString();
		String ItemImage = map.get("ItemImage").toString();
		if ("Internet".equals(ItemType)) {
			// Mode 1 passes 1 and every other mode passes 3; the click handler uses the same
			// mapping for the "mode" extra.
			bmpManager.loadBitmap(intPath + ItemImage, alarmMode == 1 ? 1 : 3,
					holder.item_image);
		} else if ("Local".equals(ItemType)) {
			Bitmap bmp = BitmapUtil.getImageFromFile(localPath + ItemImage);
			if (bmp != null) {
				holder.item_image.setImageBitmap(bmp);
				// Only local images write their path here; internet rows leave their
				// imageUrlStrings entry as supplied.
				imageUrlStrings.set(position, localPath + ItemImage);
			} else {
				holder.item_image.setImageResource(R.drawable.pic1);
				// A failed decode stores "" so later entries keep their positions in the path
				// list.
				imageUrlStrings.set(position, "");
			}
		}

		if (isEdit) {
			holder.item_select.setVisibility(View.VISIBLE);
			holder.item_select.bringToFront();
			// Only the exact string "Off" shows the unchecked image; any other value, including a
			// missing key, shows the checked one.
			int i = ("Off".equals(map.get("ItemState"))) ? imageSelect[1]
					: imageSelect[0];
			holder.item_select.setImageResource(i);
		} else {
			holder.item_select.setVisibility(View.GONE);
		}

		// The position is stored as the plain tag, and the select view is stored under a
		// resource-id key. The click listener reads both back, so one shared listener serves every
		// cell.
		holder.item_image.setTag(position);
		holder.item_image.setTag(R.string.alarm_album_selectimg,
				holder.item_select);
		holder.item_image.setOnClickListener(imageclickListener);
		return convertView;
	}

	private View.OnClickListener imageclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The Integer tag goes through toString, so a tag of 3 becomes "3" and parses back to
			// 3.
			int pos = Integer.parseInt(v.getTag().toString());
			ImageView selectImg = (ImageView) v
					.getTag(R.string.alarm_album_selectimg);
			if (selectImg != null) {
				// toString is called on the value, so "ItemState" must be present for every row
				// that can be clicked.
				String state = getItem(pos).get("ItemState").toString();
				if (!isEdit) {
					Intent intent = new Intent(context, ImageShower.class);
					intent.putStringArrayListExtra("images",
							(ArrayList<String>) imageUrlStrings);
					intent.putExtra("alarmdevicename", mTitle);
					intent.putExtra("position", pos);
					intent.putExtra("mode", (alarmMode == 1) ? 1 : 3);
					context.startActivity(intent);
				} else {
					// "Off" becomes "On" and any other state becomes "Off"; notifyDataSetChanged
					// redraws the overlay with the new image.
					if ("Off".equals(state)) {
						getItem(pos).put("ItemState", "On");
						notifyDataSetChanged();
					} else {
						getItem(pos).put("ItemState", "Off");
						notifyDataSetChanged();
					}
				}
			}

		}
	};

	public class ViewHolder {
		public ImageView item_image;
		public ImageView item_select;
	}
}

/*
 * Shows a fixed grid of nine probe icons and draws a check mark over the chosen one. mIcons and
 * mSelected are parallel vectors indexed by grid position; changeState updates the flags, and
 * getView rebuilds each icon as a layered drawable from them.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;

import java.util.Vector;

public class ProbeIconGridAdapter extends BaseAdapter {
	private Vector<Integer> mIcons = new Vector<Integer>();
	private Vector<Boolean>  mSelected = new Vector<Boolean>();
	private Context mContext;
	

	public ProbeIconGridAdapter(Context c) {
		mContext = c;
		mIcons.add(R.drawable.probe_icon_1);
		mIcons.add(R.drawable.probe_icon_2);
		mIcons.add(R.drawable.probe_icon_3);
		mIcons.add(R.drawable.probe_icon_4);
		mIcons.add(R.drawable.probe_icon_5);
		mIcons.add(R.drawable.probe_icon_6);
		mIcons.add(R.drawable.probe_icon_7);
		mIcons.add(R.drawable.probe_icon_8);
		mIcons.add(R.drawable.probe_icon_9);
	
		// One flag per icon, so this count must match the icons added above.
		for (int i=0; i<9; i++)
			mSelected.add(false);
	}

	public int getCount() {
		return mIcons.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView v;
		if (convertView == null) {
			v = new ImageView(mContext);
			int width = TApplication.instance.getDisplayWidth(mContext);
			// Cells are fixed pixel squares: 120 px on screens wider than 480 px, 90 px otherwise.
			if(width > 480){
				v.setLayoutParams(new AbsListView.LayoutParams(120, 120));
			}else{
				v.setLayoutParams(new AbsListView.LayoutParams(90, 90));
			}
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			v = (ImageView) convertView;
		}
		v.setImageDrawable(makeBmp(mIcons.elementAt(position), mSelected.elementAt(position)));
		return v;
	}
	
	/**
	 * Layer 0 is the icon filling the whole bounds; layer 1 is the check mark, inset 80 px from
	 * the left and 80 px from the bottom so it sits in the top-right corner.
	 */
	private LayerDrawable makeBmp(int id, boolean isChosen) {
		Bitmap mainBmp = ((BitmapDrawable)mContext.getResources().getDrawable(id)).getBitmap();
		Bitmap seletedBmp = null;
		if (isChosen)
			seletedBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.login_checked);
		Drawable[] array = new Drawable[] {new BitmapDrawable(mainBmp), new BitmapDrawable(seletedBmp)};
		LayerDrawable la = new LayerDrawable(array);
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(1, 80, 0, 0, 80);
		return la;
	}
	
	private int lastPosition = -1;
	/**
	 * At most one icon is flagged at a time: the previous choice is cleared first, then pos is
	 * toggled. Choosing the same icon again clears it and then toggles it back, so it stays
	 * selected.
	 */
	public void changeState(int pos) {
		if (lastPosition != -1)
			mSelected.setElementAt(false, lastPosition);
		mSelected.setElementAt(!mSelected.elementAt(pos), pos);
		lastPosition = pos;
		this.notifyDataSetChanged();
	}

}

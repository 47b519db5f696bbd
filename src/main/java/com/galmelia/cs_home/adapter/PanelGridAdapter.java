/*
 * A SimpleAdapter for a grid whose rows and bindings come entirely from the data, layout and
 * key-to-view mapping given to the constructor.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PanelGridAdapter extends SimpleAdapter {
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> source;

	public PanelGridAdapter(Context context,
			List<HashMap<String, Object>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	private void setSource(List<HashMap<String, Object>> list) {
		if (list != null) {
			source = list;
		} else {
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	/**
	 * Stores the given list, or an empty list for null, in the source field and then asks attached
	 * views to redraw.
	 */
	public void dataChanged(List<HashMap<String, Object>> list) {
		setSource(list);
		notifyDataSetChanged();
	}

}

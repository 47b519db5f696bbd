/*
 * Binds probe rows into a grid through SimpleAdapter and wires each row's defense button to report
 * that probe's defense flag to a Handler. The probe objects come from a JSON list stored under the
 * probe_data key of the app_config preferences, read once at construction. The grid rows come from
 * the map list passed in, and the two lists are matched by position.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmelia.cs_home.R;
import com.galmelia.cs_home.model.ProbeModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProbeGridAdapter extends SimpleAdapter {

	ArrayList<HashMap<String, Object>> source = new ArrayList<HashMap<String, Object>>();
	Handler mHandler;
	private boolean isDefense = true;
	List<ProbeModel> list = new ArrayList<ProbeModel>();
	private SharedPreferences config;
	private SharedPreferences.Editor editor;

	public ProbeGridAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to, Handler handler) {
		super(context, data, resource, from, to);
		this.source = data;
		this.mHandler = handler;

		config = context.getSharedPreferences("app_config",
				Context.MODE_PRIVATE);
		editor = config.edit();
		getData();
	}
	
	private void getData() {
		String data = config.getString("probe_data", "");
		Gson gson = new Gson();
		Type type = new TypeToken<List<ProbeModel>>(){}.getType();
		// 未保存探头时保留空列表(空串解析为 null)
		if (!data.isEmpty())
			list = gson.fromJson(data, type);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View ib = view.findViewById(R.id.imgbtn_probe_defense);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag sent is the value loaded at construction, not anything in the row's
				// map; list needs an entry at every grid position or this get throws.
				isDefense = list.get(position).isDefense();
				// The Bundle is passed as the message object, not through setData, so the handler
				// reads it from msg.obj under the keys isDefense and mPosition.
				Bundle data = new Bundle();
				data.putBoolean("isDefense", isDefense);
				data.putInt("mPosition", position);
				// 2002: probe defense state change
				mHandler.obtainMessage(2002, data).sendToTarget();
			}
		});
		return super.getView(position, view, parent);

	}

}

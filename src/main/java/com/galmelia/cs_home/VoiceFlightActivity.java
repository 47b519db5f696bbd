/*
 * Shows a list of flight entries passed to the activity as the "list" string extra of its intent,
 * which JSONString.getlist turns into Doc objects. The inner FlightAdapter binds each Doc's
 * "flight" value and its start and end times to one row. onCreate sets the layout and action bar,
 * then calls init before initview because the adapter is built from the parsed list.
 */
package com.galmelia.cs_home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelia.cs_home.model.Doc;
import com.galmelia.cs_home.util.JSONString;

import java.util.List;

public class VoiceFlightActivity extends BaseActivity{
	private static final String TAG = "[Flight]";
	
	private Context context = this;
	private List<Doc> list = null;
	private FlightAdapter adapter;
    private ListView listview = null;
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight);
		
		mActionBarTitle.setText(getResources().getString(R.string.actionbar_title_voiceflight));
		mActionBarRight.setVisibility(View.GONE);
		
		// The order matters: if initview ran first, the adapter would get a null list and getCount
		// would throw on list.size().
		init();
		initview();
	}
	
	public void init() {
		String flist = getIntent().getStringExtra("list");
		list = new JSONString().getlist(flist);
	}
	
	public void initview() {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new FlightAdapter(this, list);
		listview.setAdapter(adapter);
	}
	
	public class FlightAdapter extends BaseAdapter {

		private List<Doc> list = null;
		private LayoutInflater inflater;
		private Context context;

		public class ViewHolder {
			public TextView name;
			public TextView time;
		}

		public FlightAdapter(Context context, List<Doc> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Doc getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Get the view of each item
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so the holder
			// only groups this row's two text views.
			View view = inflater.inflate(R.layout.activity_flight_item, null);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.title);
            holder.time = (TextView) view.findViewById(R.id.time);
			
			Doc doc = list.get(position);
			// A Doc without a "flight" key shows an empty title.
			if (doc.containsKey("flight"))
                holder.name.setText(doc.get("flight"));
            else
                holder.name.setText("");
			// Both keys must be present; if either is missing the time text is empty.
			if (doc.containsKey("starttime") && doc.containsKey("endtime")) {
                String timestr = doc.get("starttime") + " " + doc.get("endtime");
                // Every single space becomes " ~ ". For example "08:00" and "10:30" join to "08:00
                // 10:30", which becomes "08:00 ~ 10:30". If starttime is "", the joined " 10:30"
                // trims to "10:30" with no tilde. A time that itself contains a space also gets a
                // tilde inside it.
                timestr = timestr.trim().replaceAll(" ", " ~ ");
                holder.time.setText(timestr);
            }
            else
                holder.time.setText("");
			
			return view;
		}

	}
}

/*
 * Shows the stored custom voice entries in a swipe-to-delete list and reports choices to the host
 * activity through FragmentScene.OnHeadlineSelectedListener. init refills stringArr from
 * DBDataHelper and seeds three hint rows once. initViews binds stringArr to a SimpleAdapter on
 * that list. The click listener sends a select code on a tap that moves to a new row, and an edit
 * code with the row's device fields on a quick repeated tap. removeItem deletes a row by name and
 * reloads. On resume, setItem reads the activity's voicePos and replays a click on that row after
 * a delay, so the activity can reopen a given entry.
 */
package com.galmelia.cs_home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.StringUtils;
import com.galmelia.cs_home.widget.SlideCutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentEdit extends BaseFragment implements
		SlideCutListView.RemoveListener {

	/**
	 * Kept as a field so removeItem and setItem can call notifyDataSetChanged after init refills
	 * stringArr.
	 */
	private SimpleAdapter adapter;
	FragmentScene.OnHeadlineSelectedListener mCallback;
	/**
	 * Backing list shared with the adapter; init clears and refills this same instance rather than
	 * replacing it, so the adapter keeps seeing the current rows.
	 */
	List<Map<String, ?>> stringArr = new ArrayList<Map<String, ?>>();
	private LayoutInflater inflater;
	private Context mContext;
	private View viewFragment;
	private SlideCutListView listview;

	/**
	 * Key passed to TApplication.getDiffTime, shared by the click handler and the simulated clicks
	 * in setItem.
	 */
	private static final String DIFFTIME = "custom_voice_edit_difftime";
	private static final String TAG = "FragmentEdit";

	/**
	 * First element of the int array sent to onArticleSelected: 4 for a plain selection, 3 for
	 * opening an entry to edit.
	 */
	private static final int TYPE_SELECT = 4;
	private static final int TYPE_EDIT = 3;
	/**
	 * Row of the last tap; because it starts at 0, the very first tap on row 0 goes straight to
	 * the repeated-tap branch.
	 */
	private int lastPosition = 0;
	/** 延时的模拟点击，界面销毁时取消 */
	private Handler handler = new Handler();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending Runnable posted in setItem, so none touches the list
		// after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = inflater;
		viewFragment = inflater.inflate(R.layout.fragment_edit, null);
		mContext = inflater.getContext();
		init();
		initViews();
		return viewFragment;
	}

	public void init() {
		stringArr.clear();

		stringArr.addAll(DBDataHelper.instance().getVoiceList());

		// Read with default false; once init stores it as true, a later empty list is left empty
		// rather than reseeded.
		boolean isFirst = TApplication.config.getBoolean(
				"custom_voice_isFirst", false);
		Log.d("path", "size : " + stringArr.size());
		// On first run with an empty list, seed the default hint items
		if (!isFirst && stringArr.size() < 1) {
			TApplication.editor.putBoolean("custom_voice_isFirst", true)
					.commit();

			// Hint rows carry type -1, which the click handler's type > 0 check never opens for
			// editing.
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("name", getString(R.string.custom_voice_default_item_nodata));
			m.put("type", -1);
			stringArr.add(m);
			Map<String, Object> m1 = new HashMap<String, Object>();
			m1.put("name", getString(R.string.custom_voice_default_item_delete));
			m1.put("type", -1);
			stringArr.add(m1);
			Map<String, Object> m2 = new HashMap<String, Object>();
			m2.put("name", getString(R.string.custom_voice_default_item_edit));
			m2.put("type", -1);
			stringArr.add(m2);

			// The same three hint names are also written to the database with type -1 and empty
			// fields, so later loads read them from there.
			DBDataHelper.instance().insertVoice(
					getString(R.string.custom_voice_default_item_edit), -1, 0,
					0, 0, 0, "", "", "");
			DBDataHelper.instance().insertVoice(
					getString(R.string.custom_voice_default_item_delete), -1, 0,
					0, 0, 0, "", "", "");
			DBDataHelper.instance().insertVoice(
					getString(R.string.custom_voice_default_item_nodata), -1, 0,
					0, 0, 0, "", "", "");

		}

	}

	public void initViews() {

		listview = (SlideCutListView) viewFragment
				.findViewById(R.id.voice_edit_list);
		adapter = new SimpleAdapter(getActivity(), stringArr,
				R.layout.list_item_voice_edit, new String[] { "name" },
				new int[] { R.id.item_text });
		listview.setAdapter(adapter);
		listview.setRemoveListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				// The result only matters when the tapped row equals lastPosition.
				boolean isDoubleClick = TApplication.getDiffTime(DIFFTIME, 500);
				// First tap selects an item; a later tap on the same item opens it for editing
				if (position != lastPosition) {
					lastPosition = position;
					// Example: tapping row 2 after row 0 stores 2 and sends {4, 2} with null
					// names.
					mCallback.onArticleSelected(new int[] {
							TYPE_SELECT, position }, null);
				} else if (isDoubleClick) {
					Map<String, ?> map = stringArr
							.get(position);
					int type = StringUtils.toInt(map.get("type"));
					// Example: row 3 with type 5, deviceid 7, devicetype 2 and command 1 sends {3,
					// 5, 7, 2, 1, 3} plus its name.
					if (type > 0) {
						Log.v(TAG, "map == " + map.get("type") + " "
								+ map.get("deviceid") + " "
								+ map.get("devicetype") + " "
								+ map.get("command"));
						int[] devIds = { TYPE_EDIT, type,
								StringUtils.toInt(map.get("deviceid")),
								StringUtils.toInt(map.get("devicetype")),
								StringUtils.toInt(map.get("command")), position };
						mCallback.onArticleSelected(devIds,
								new String[] { map.get("name").toString() });
					}
				}
				((FragmentActivityVoice) getActivity()).hideInput();
			}
		});

	}

	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {

		// The name is the delete key; the row then leaves the list by reloading from the database
		// through init, not by removing it from stringArr directly.
		Map<String, ?> map = stringArr.get(position);
		Log.v(TAG, "remove  = " + map.get("name"));
		DBDataHelper.instance().deleteVoice(map.get("name").toString());
		init();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement the listener, otherwise attaching fails with a
			// ClassCastException naming the activity.
			mCallback = (FragmentScene.OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Returns false and shows the exists toast when vName exactly matches a listed name
	 * (case-sensitive); vName must be non-null since equals is called on it.
	 */
	public boolean checkEdit(String vName) {
		boolean flag = true;
		for (Map<String, ?> map : stringArr) {
			if (vName.equals(map.get("name").toString())) {
				sendMyToast(R.string.custom_voice_toast_exist);
				flag = false;
				break;
			}
		}

		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();

		setItem();
	}

	private void setItem() {
		// voicePos from the host: -1 does nothing, -2 reloads and opens the first row, and any
		// other index within the list opens that row.
		final int pos = ((FragmentActivityVoice) getActivity()).voicePos;
		Log.i(TAG, "setItem " + pos);
		if (pos == -1) {
			return;
		}
		// -2 means the list must be reloaded and its first item opened
		if (pos == -2) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					init();
					adapter.notifyDataSetChanged();

					if (stringArr.size() > 0) {
						listview.setSelection(0);

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Calls getDiffTime with the same DIFFTIME key the click handler
								// checks, just before the simulated click.
								TApplication.getDiffTime(DIFFTIME, -1);
								// getChildAt takes a child index, so adapter position 0 is offset
								// by the first visible position.
								listview.performItemClick(
										listview.getChildAt(0
												- listview
														.getFirstVisiblePosition()),
										0, listview.getItemIdAtPosition(0));
							}
						}, 300);
					}
				}
			}, 50);
			return;
		}
		// An out-of-range index, such as pos 5 with 3 rows, is ignored.
		if (stringArr.size() <= pos) {
			return;
		}
		listview.setSelection(pos);

		// The delay gives the list time to lay out after setSelection, so getChildAt can return
		// the row's view when the click runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TApplication.getDiffTime(DIFFTIME, -1);

				listview.performItemClick(
						listview.getChildAt(pos
								- listview.getFirstVisiblePosition()), pos,
						listview.getItemIdAtPosition(pos));
			}
		}, 300);

	}

	public static FragmentEdit newInstance() {
		FragmentEdit f = new FragmentEdit();
		return f;
	}
}

/*
 * Lists saved scenes by name and lets the user pick one and confirm it with an OK button,
 * reporting the choice to the host activity as code 1 plus the scene id. init pairs DBDataHelper's
 * scene names and ids by index into stringArr, initViews binds the list and button, and mPosition
 * holds the picked row, with -1 meaning none. On resume, setItem looks up the activity's sceneID
 * and reselects that scene with a delayed simulated click, or warns and clears sceneID when it no
 * longer exists. The nested OnHeadlineSelectedListener is the callback both this fragment and
 * FragmentEdit call.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galmelia.cs_home.util.DBDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentScene extends BaseFragment {
	/**
	 * Index into sceneList and sceneId of the chosen row; -1 until a row is clicked or setItem
	 * matches one.
	 */
	private int mPosition = -1;
	private static final String TAG = "FragmentScene";
	private ListView listview;
	private LayoutInflater inflater;
	private View viewFragment;
	private List<String> sceneList = new ArrayList<String>();
	/**
	 * Parallel to sceneList: entry i is the id of the scene named at index i.
	 */
	private List<Integer> sceneId = new ArrayList<Integer>();
	List<Map<String, ?>> stringArr = new ArrayList<Map<String, ?>>();
	private Button btnOk;
	private Context mContext;

	private static final int TYPE_SCENE = 1;

	/** 延时的模拟点击，界面销毁时取消 */
	private Handler handler = new Handler();

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflater = inflater;
		viewFragment = inflater.inflate(R.layout.fragment_scene, null);
		mContext = inflater.getContext();
		init();
		initViews();
		return viewFragment;
	}

	public void init() {
		Log.v(TAG, "init  ");
		sceneList = DBDataHelper.instance().getAllSceneNames();
		sceneId = DBDataHelper.instance().getAllSceneIds();
		stringArr.clear();
		// Loops over the names, so sceneId must be at least as long as sceneList or get(i) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < sceneList.size(); i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("name", sceneList.get(i).toString());
			m.put("id", sceneId.get(i));
			stringArr.add(m);
		}
	}

	public void initViews() {
		listview = (ListView) viewFragment.findViewById(R.id.voice_scene_list);
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), stringArr,
				R.layout.list_item_voice, new String[] { "name" },
				new int[] { R.id.item_text });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				// Only records the row; nothing is sent until OK is pressed.
				mPosition = position;
				((FragmentActivityVoice) getActivity()).hideInput();
			}
		});
		btnOk = (Button) viewFragment.findViewById(R.id.btn_voice_scene_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity's checkEdit must pass before any choice is sent.
				if (((FragmentActivityVoice) getActivity()).checkEdit()) {

					if (mPosition < 0) {
						// The toast text is the no-selection prompt followed by the scene label.
						sendMyToast(getString(R.string.custom_voice_toast_no_select)
								+ getString(R.string.custom_voice_scene));
					} else {
						// Example: picking row 2 whose id is 14 sends {1, 14} with that scene's
						// name.
						int[] devIds = { TYPE_SCENE, sceneId.get(mPosition) };
						mCallback.onArticleSelected(devIds, new String[] {
								sceneList.get(mPosition), });
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		setItem();
	}
	
	private void setItem() {
		int _sceneID = ((FragmentActivityVoice) getActivity()).sceneID;
		Log.i(TAG, "setItem "+_sceneID);
		// Preselect the scene the activity asked for, if it still exists
		if (_sceneID>0) {
			mPosition = -1;
			int count = 0;
			// The scan stops at the first match, so with duplicate ids the earliest row wins.
			for(int id : sceneId) {
				if (_sceneID == id) {
					mPosition = count;
					final int pos = count;
					listview.setSelection(count);
					// Delayed so the list has laid out the selected row before getChildAt fetches
					// its view; the click then runs the item listener above.
					handler.postDelayed(new Runnable(){
			            public void run() {    
			        		listview.performItemClick(listview.getChildAt(pos - listview.getFirstVisiblePosition()), 
			        				pos, listview.getItemIdAtPosition(pos));
			            }
			         }, 300);
					break;
				}
				count++;
			}
			// No match: warn, and set the activity's sceneID to -1 so the next resume skips the
			// search.
			if (mPosition == -1) {
				sendMyToast(R.string.custom_voice_toast_exist_scene);
				((FragmentActivityVoice) getActivity()).sceneID=-1;
			}
		} else {
			// A sceneID of zero or below clears any earlier pick.
			mPosition = -1;
		}
	}

	public interface OnHeadlineSelectedListener {
		/**
		 * devIDs[0] is the action code (1 here for a scene, 3 and 4 from FragmentEdit for edit and
		 * select), and the rest depend on it; names holds the display name or is null.
		 */
		public void onArticleSelected(int[] devIDs, String[] names);
	}

	OnHeadlineSelectedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	public static FragmentScene newInstance() {
		FragmentScene f = new FragmentScene();
		return f;
	}

}

/*
 * Left drawer that lists the scenes from the local database. Tapping a row sends that scene's id
 * to the host through the shared socket manager and highlights the row. Names and ids are read as
 * two parallel lists, so the name and id for row n must come from the same position. refreshScenes
 * reloads both lists after the database has been replaced and clears the highlight.
 */
package com.galmelia.cs_home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmelia.cs_home.adapter.MenuLeftAdapter;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.SocketThreadManager;

import java.util.List;

/**
 * 主界面左侧菜单：情景列表，点击一行即在主机上执行该情景。
 */
public class MenuLeftFragment extends BaseFragment {
	private View viewFragment;
	private ListView listView;
	private MenuLeftAdapter adapter;
	private List<String> sceneNames;
	private List<Integer> sceneIds;
	/** 主机对情景命令的应答无需处理 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragment_menu_left_new, container, false);
		listView = (ListView) viewFragment.findViewById(R.id.menu_left_list);
		// 名称与ID按相同顺序取出，按行号对应
		sceneNames = DBDataHelper.instance().getAllSceneNames();
		sceneIds = DBDataHelper.instance().getAllSceneIds();
		adapter = new MenuLeftAdapter(getActivity(), sceneNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id at the tapped position sits between the fixed SCENE field and the ARG1
				// field; for example, scene id 5 produces *5* between them.
				String message = "*JOYRILL*SCENE*" + sceneIds.get(position) + "*ARG1*CRC#";
				SocketThreadManager.sharedInstance().sendMsg(message, handler);
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
		});
		return viewFragment;
	}

	/** 数据库重新同步后刷新情景列表 */
	public void refreshScenes() {
		// Called by the right menu after a sync; before onCreateView has run there is no adapter,
		// so nothing is refreshed.
		if (adapter == null)
			return;
		sceneNames = DBDataHelper.instance().getAllSceneNames();
		sceneIds = DBDataHelper.instance().getAllSceneIds();
		adapter.setSelectedPosition(-1);
		adapter.dataChanged(sceneNames);
	}
}

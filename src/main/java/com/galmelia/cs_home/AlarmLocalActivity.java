/*
 * Shows the image files of one device folder, "camera_" plus the name from the intent under
 * Constants.SDCardRoot, in a grid, and lets the user select and delete them. source holds one map
 * per file (file name, On/Off selection state, type) and imageUrlStrings the matching full paths.
 * Both lists are handed to AlarmAlbumAdapter, so they are changed in place and kept in the same
 * order. The action bar button toggles edit mode, select-all sets every state, and delete asks for
 * confirmation, removes the selected files on background threads, then rebuilds both lists from
 * the unselected items.
 */
package com.galmelia.cs_home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelia.cs_home.adapter.AlarmAlbumAdapter;
import com.galmelia.cs_home.constant.Constants;
import com.galmelia.cs_home.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmLocalActivity extends BaseActivity{
	private TextView mTextSelectall;
	private TextView mTextDel;
	/**
	 * Flipped by each select-all click, which writes the same state to every item, so a second
	 * click clears the whole selection.
	 */
	private boolean isSelectAll = false;
	private LinearLayout mBottomLayout; //底部编辑区域
	private GridView gridView;
	private AlarmAlbumAdapter adapter;
	/**
	 * The adapter keeps these list objects, so they are cleared and refilled rather than
	 * reassigned.
	 */
	private ArrayList<HashMap<String, Object>> source = new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch copy used only inside reFlushDelete and emptied after each use.
	 */
	private ArrayList<HashMap<String, Object>> source_new = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> map;
	private String [] imagesNames=null;
	List<String> imageUrlStrings = new ArrayList<String>(),imageUrlNew=new ArrayList<String>();
	private ListView alarm_list;
	private LoadingDialog loading;
	
	private String LOACL_PATH = "",INTERNET_PATH = "";
	private String alarmName;
	
	private View.OnClickListener myClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_mediaactionbar_right: //编辑
				// Edit mode is stored on the adapter so the grid items can show selection controls
				// after notifyDataSetChanged.
				adapter.isEdit = !adapter.isEdit;
				if (adapter.isEdit) {
					mBottomLayout.setVisibility(View.VISIBLE);
					mBottomLayout.startAnimation(AnimationUtils.loadAnimation(AlarmLocalActivity.this, R.anim.slide_in_down));
				} else {
					mBottomLayout.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.txt_alarmalbum_del:
				deleteDialog();
				break;
			case R.id.txt_alarmalbum_selectall:
				isSelectAll = !isSelectAll ? true : false;
				String state = isSelectAll ? "On" : "Off";
				for (HashMap<String, Object> temp : source) {
					temp.put("ItemState", state);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmalbum);
		init();
		initView();
	}
	public void init() {
		alarmName = getIntent().getStringExtra("alarmdevicename");
		// For the name "door" the folder is Constants.SDCardRoot + "camera_door/".
		LOACL_PATH = Constants.SDCardRoot+"camera_"+alarmName+"/";
		//local
		File mFile = new File(LOACL_PATH);
		if(mFile.exists()){
			File[] files = mFile.listFiles();
			if (files != null && files.length != 0) {
				for (File file : files) { //循环取文件名
					// Zero-length files are deleted and left out of the grid.
					if(file.length()<1){ 
						deleteImageFile(LOACL_PATH + file.getName());
						continue;
					}
					map=new HashMap<String, Object>();
					map.put("ItemImage", file.getName());
					map.put("ItemState", "Off");
					map.put("ItemType", "Local");
					source.add(map);
					imageUrlStrings.add(LOACL_PATH + file.getName());
				}
			}
		}
	}
	private void initView(){
		mActionBarTitle.setText(getString(R.string.alarm_local_pic)+"-"+alarmName);
		// The edit button is btn_mediaactionbar_right; mActionBarRight is hidden.
		mActionBarRight.setVisibility(View.GONE);
		
		mBottomLayout = (LinearLayout) findViewById(R.id.ll_alarmalbum_bottom);
		//绑定动作
		mTextDel=(TextView) findViewById(R.id.txt_alarmalbum_del);
		mTextDel.setOnClickListener(myClickListener);
		mTextSelectall=(TextView) findViewById(R.id.txt_alarmalbum_selectall);
		mTextSelectall.setOnClickListener(myClickListener);
		//右侧编辑
		btn_mediaactionbar_right.setText(getResources().getString(R.string.alarm_album_selectimg));
		btn_mediaactionbar_right.setOnClickListener(myClickListener);
		btn_mediaactionbar_right.setVisibility(View.VISIBLE);
		
		gridView=(GridView) findViewById(R.id.grid_alarm);
		adapter=new AlarmAlbumAdapter(AlarmLocalActivity.this, source, imageUrlStrings, R.layout.grid_item_alarm_album_new,alarmName,INTERNET_PATH,LOACL_PATH,0);
		gridView.setAdapter(adapter);
	}
	/** 选择删除提示框 */
	private void deleteDialog() {
		// Deleting with nothing set to "On" shows only a choose-images prompt.
		if (!hasDeleteImg()) {
			new AlertDialog.Builder(AlarmLocalActivity.this).setMessage(R.string.choose_image).setPositiveButton(R.string.dialog_btn_ok,new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setCancelable(false).create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(AlarmLocalActivity.this);
			builder.setIcon(R.drawable.alarmalbum_dialog_info);
			builder.setTitle(R.string.delete_image);
			builder.setNegativeButton(R.string.dialog_no,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.dialog_yes,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteImgClick();
				}
			});
			builder.show();
		}
	}
	private boolean hasDeleteImg() {
		int count = 0;
		String state;
		for (HashMap<String, Object> temp : source) {
			state = temp.get("ItemState").toString();
			if ("On".equals(state)) {
				count++;
			}
		}
		return count>0?true:false;
	}
	/**
	 * The file deletions run on their own threads, and the list is rebuilt without waiting for
	 * them.
	 */
	private void deleteImgClick() {
		String fileName,state;
		for (HashMap<String, Object> temp : source) {
			state = temp.get("ItemState").toString();
			fileName = temp.get("ItemImage").toString();
			if ("On".equals(state)) {
				deleteImageFile(LOACL_PATH + fileName);
			}
		}
		reFlushDelete();
	}
	private void deleteImageFile(final String path) {
		new Thread() {
			@Override
			public void run() {
				File fullDir = new File(path);
				// The result of delete is ignored, so a file that fails to delete still leaves the
				// grid.
				if (fullDir.exists()) {
					try {
						fullDir.delete();
					} catch (Exception e) {
					}
				}
			}
		}.start();

	}
	/* 刷新删除选中图片后的list数据 */
	private void reFlushDelete() {
		// The copy lets source be cleared and refilled from it; kept items keep their order, and
		// each path is added alongside its map so index i in both lists names the same file.
		source_new.clear();
		source_new.addAll(source);
		source.clear();
		imageUrlStrings.clear();
		String ItemImage = "",state = "";
		for (HashMap<String, Object> temp : source_new) {
			
			ItemImage = temp.get("ItemImage").toString();
			state = temp.get("ItemState").toString();
			if ("Off".equals(state)) {
				source.add(temp);
				imageUrlStrings.add(LOACL_PATH + ItemImage);
			}
		}
		source_new.clear();
		adapter.notifyDataSetChanged();
	}

}

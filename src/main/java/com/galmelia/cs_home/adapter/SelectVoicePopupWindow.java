/*
 * Shows the same drop-down popup layout as the device chooser, filled by VoiceTypeAdapter with
 * voice type labels from resources. It is focusable, three eighths of the display width wide,
 * wraps its height, and forwards item clicks to the caller's listener.
 */
package com.galmelia.cs_home.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmelia.cs_home.R;

/**
 * @Summary 下拉列表选择内容
 * 
 */
public class SelectVoicePopupWindow extends PopupWindow {

	private View mMenuView;
	private ListView typeList;

	@SuppressLint("InlinedApi")
	public SelectVoicePopupWindow(Activity context,
			AdapterView.OnItemClickListener itemsItemClick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_dialog_voice, null);
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		typeList = (ListView) mMenuView.findViewById(R.id.voice_type_list);
		VoiceTypeAdapter adapter = new VoiceTypeAdapter(context,
				R.layout.list_item_voice_type);
		typeList.setAdapter(adapter);

		// Through the parent adapter, getItem returns the matching entry of the value array, not
		// the label shown.
		typeList.setOnItemClickListener(itemsItemClick);

		this.setContentView(mMenuView);
		this.setWidth(w*3/8);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);		
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

	}
}

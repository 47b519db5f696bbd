/*
 * Builds a focusable drop-down popup that lists the given strings and hands item clicks to the
 * caller's listener. Width is three eighths of the display width, for example 405 px on a 1080 px
 * wide display, and height wraps the list.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmelia.cs_home.R;

import java.util.List;

/**
 * @Summary 下拉列表选择设备
 * 
 */
public class SelectJXJListPopupWindow extends PopupWindow {

	private View mMenuView;
	private ListView typeList;

	@SuppressLint("InlinedApi")
	public SelectJXJListPopupWindow(Activity context, List<String> list,
			AdapterView.OnItemClickListener itemsItemClick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_dialog_voice, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		typeList = (ListView) mMenuView.findViewById(R.id.voice_type_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.list_item_jxj, list);
		typeList.setAdapter(adapter);

		// The popup does not dismiss itself on a click; the supplied listener decides what
		// happens, including dismissing it.
		typeList.setOnItemClickListener(itemsItemClick);

		this.setContentView(mMenuView);
		this.setWidth(w*3/8);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);		
		// Fully transparent, so only the inflated layout's own drawing is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

	}
}

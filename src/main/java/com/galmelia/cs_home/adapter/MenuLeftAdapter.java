/*
 * Backs a vertical menu list whose rows show a label from a string list and an icon picked by
 * matching that label against string resources. Row height is computed once in the constructor
 * from the window height, and getView spreads the leftover fraction across rows a pixel at a time.
 * One position, set from outside, gets a highlight background and selected text state.
 */
package com.galmelia.cs_home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelia.cs_home.R;
import com.galmelia.cs_home.TApplication;

import java.util.ArrayList;
import java.util.List;

public class MenuLeftAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;
	private Context context;
	
	public MenuLeftAdapter(){
	}
	
	/**
	 * On screens wider than 480 px, row height is the window height divided by 10.6, split into
	 * integer and fractional parts; narrower screens get a fixed 75 px. Example: a 1280 px window
	 * gives 120.75..., so itemHeight is 120 and itemHeightAdd is about 0.75.
	 */
	public MenuLeftAdapter(Context mContext,List<String> list){
		this.setList(list);
		this.inflater = LayoutInflater.from(mContext);
		this.context = mContext;
		int width = TApplication.instance.getDisplayWidth(mContext);
		int height = TApplication.instance.getWindowHeight(mContext);
		if(width > 480){
			itemHeight = (int)Math.floor(height / 10.6f);
			itemHeightAdd = ( (float) height / 10.6f) - itemHeight;
		}else{
			itemHeight = 75;
			itemHeightAdd = 0.0f;
		}
	}
	
	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing.
	 */
	public void setList(List<String> list){
		if(list != null){
			this.list = list;
		}else{
			this.list = new ArrayList<String>();
		}
	}
	
	public void dataChanged(List<String> mlist){
		this.setList(mlist);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public String getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Field initializers run before the constructor body, so the values the constructor assigns
	 * are kept even though these declarations come later; -1 means no highlighted row.
	 */
	private int selectedPosition = -1;
	private int itemHeight = 0;
	private float itemHeightAdd = 0.0f;
	/**
	 * Records the position only; the highlight shows after the caller triggers
	 * notifyDataSetChanged or dataChanged.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_new, null);
			holder = new ViewHolder();
			holder.layout = (LinearLayout) convertView.findViewById(R.id.item_linear);
			holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
			holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// spread the fractional remainder of the item height over the rows, one pixel at a time
		int addheight = (int)Math.floor(position * itemHeightAdd);
		int addheight2 = (int)Math.floor((position+1) * itemHeightAdd);
		// Row n gets one extra pixel when floor(n*frac) and floor((n+1)*frac) differ, so the first
		// n rows total n*itemHeight + floor(n*frac). With frac 0.75, row 0 adds 0, rows 1 to 3 add
		// 1, and row 4 adds 0.
		addheight = (addheight==addheight2 ? 0 : 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight + addheight);
        holder.layout.setLayoutParams(lp);

		
		// Both branches set state explicitly because a recycled row may still carry another
		// position's highlight.
		if (selectedPosition == position) {
			holder.item_text.setPressed(true);
			holder.item_text.setSelected(true);
			holder.layout.setBackgroundResource(R.drawable.fragment_menu_list_select);
		} else {
			holder.item_text.setSelected(false);
			holder.item_text.setPressed(false);
			holder.layout.setBackgroundDrawable(null);
		}
		if(list.size() - 1 == position){
			convertView.findViewById(R.id.item_line_bottom).setVisibility(View.GONE);
		}else{
			convertView.findViewById(R.id.item_line_bottom).setVisibility(View.VISIBLE);
		}
		holder.item_text.setText(getItem(position));
		String mModel = getItem(position);
		// A label must equal one of these strings exactly to get its icon; any other label gets
		// the default icon.
		if(context.getString(R.string.model_yangan).equals(mModel)){
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_yangan);
		}else if(context.getString(R.string.model_xiaban).equals(mModel)){
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_xiaban);
		}else if(context.getString(R.string.model_shangban).equals(mModel)){
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_shangban);
		}else if(context.getString(R.string.model_liying).equals(mModel)){
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_liying);
		}else if(context.getString(R.string.model_lijia).equals(mModel)){
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_lijia);
		}else if(context.getString(R.string.model_huike).equals(mModel)){
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_huike);
		}else if(context.getString(R.string.model_huijia).equals(mModel)){
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_huijia);
		}else if(context.getString(R.string.model_guanying).equals(mModel)){
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_guanying);
		}else{
			holder.item_image.setBackgroundResource(R.drawable.fragment_menu_left_def);
		}
		return convertView;
	}
	
	
	
	public class ViewHolder {
		public LinearLayout layout;
		public TextView item_text;
		public ImageView blueline;
		public ImageView item_image;
	}
	
	
}

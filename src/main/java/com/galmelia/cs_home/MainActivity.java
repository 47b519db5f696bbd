/*
 * Serves as the home screen. On creation it loads area, scene, device and command data into the
 * DBDataHelper singleton, builds left and right sliding menus, wires the room and device tiles,
 * and sets up a weather panel with an auto-advancing pager of life-index cards. Weather JSON
 * reaches mHandler as message codes 1000 to 1003, either restored from the saved bundle or
 * requested through WeatherUtil.getWeather, which is handed mHandler. showWeatherView parses that
 * JSON into stringArr, which the shared adapter turns into pages and dot indicators. The same
 * handler runs the carousel timer, which isPause stops in onPause and onResume restarts.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelia.cs_home.jiaxunjie.DevListActivity;
import com.galmelia.cs_home.util.AjaxXml;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.JSONString;
import com.galmelia.cs_home.util.StringUtils;
import com.galmelia.cs_home.util.WeatherUtil;
import com.galmelia.cs_home.widget.MyViewPage;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class MainActivity extends BaseSlidingFragmentActivity implements View.OnClickListener{


	/**
	 * Set to false when a tile opens another screen, so further tile taps are ignored until
	 * onRestart sets it back to true.
	 */
	boolean		isClick=true;
	
	public  LayoutInflater inflater ;
	private View mwWeatherBody;
	private RelativeLayout mwReflush;
	private TextView mwCity,mwData,mwInfo,mwTemp,mwTime,mwMark,mwTheme,mwContent,mwHumidity;
	private ImageView mwImg,mwBanner;
	public LinearLayout pointLinear;
	private FrameLayout frame_livingroom,frame_bedroom,frame_kitchen,frame_other,frame_light,frame_electrical,frame_media,frame_security;
	private static final String		TAG				= "[Main]";
	private static final boolean	DEBUG			= true;
	
	public TextView mActionBarTitle;
	
	/**
	 * 返回时的保存数据
	 */
	private static final String SAVE_KEY = "main_save_key";

	private static final String SAVE_KEY_WEATHER = "main_save_key_weather";
	
	/**
	 * Holds the last fetched weather JSON under SAVE_KEY_WEATHER, written by handler case 1000. It
	 * is stored in onSaveInstanceState so onCreate can redisplay it without fetching again.
	 */
	private Bundle saveBundle = new Bundle();
	
	/**
	 * Child index of the dot currently highlighted in pointLinear; reset to 0 whenever the dots
	 * are rebuilt.
	 */
	private int pointPosition = 0;
	

	/**
	 * 轮播消息类型
	 */
	protected static final int			MSG_UPDATE_IMAGE	= 1;

	/**
	 * The handler treats every code from MSG_UPDATE_IMAGE to MSG_PAGE_CHANGED (1 to 4) as a
	 * carousel message.
	 */
	protected static final int			MSG_KEEP_SILENT		= 2;

	protected static final int			MSG_BREAK_SILENT	= 3;

	protected static final int			MSG_PAGE_CHANGED	= 4;

	// 轮播间隔时间
	protected static final long			MSG_DELAY			= 3000;

	/**
	 * While true, mHandler drops every message it receives, weather codes included.
	 */
	public boolean isPause =false;
	
	private MenuRightFragment fragmentRight;
	

	/**
	 * Cards with keys mark, theme and content. The same list object is handed to the adapter, so
	 * refilling it here changes what adapter.refresh builds.
	 */
	public List<Map<String, Object>>	stringArr = new ArrayList<Map<String,Object>>();
	
	private MyViewPagerAdapter			adapter;
	
	private MyViewPage				mViewPager;
	
	/**
	 * 当前所在的位置
	 */
	private int							currentItem		= 0;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
	
		return super.onTouchEvent(event);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
	 	inflater = (LayoutInflater)this.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	 	// Loads the DBDataHelper data before any views exist; onClick later checks those lists to
	 	// decide whether a tile may open.
	 	saveAreasInfo();
	 	initSlidingMenu();
		initView();
		initShortcutView();
	 	initWeather();
	 	DBDataHelper.instance().getAllAreaName();
	 	// When a saved weather string exists, it is redisplayed through code 1001 and its bundle
	 	// is kept. When a state bundle exists without that string, no fetch is requested here.
	 	if(savedInstanceState!=null){
		 	Bundle b=savedInstanceState.getBundle(SAVE_KEY);
		 	if(b!=null){
		 		String save=b.getString(SAVE_KEY_WEATHER);
			 	if(save!=null){
			 		// Code 1001 only displays; code 1000 would also write the string into
			 		// saveBundle again.
			 		mHandler.sendMessage(mHandler.obtainMessage(
							1001, save));
		 			saveBundle = b;
			 	}
		 	}
	 	}
	 	else WeatherUtil.getWeather(mHandler, false);
		

	}
	/**
	 * Mode 2 and touch mode 1 give menus on both sides that can be swiped from anywhere, as the
	 * inline comments state. The right fragment is kept in fragmentRight so onActivityResult can
	 * forward results to it.
	 */
	private void initSlidingMenu() {
		// 左右两侧菜单
		getSlidingMenu().setMode(2);
		// 全屏可滑动
		getSlidingMenu().setTouchModeAbove(1);
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setShadowDrawable(R.drawable.sliding_menu_shadow);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setFadeDegree(0.35f);

		// set the Behind View
		setBehindContentView(R.layout.frame_menu_left);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_menu, new MenuLeftFragment()).commit();

		// customize the SlidingMenu
		getSlidingMenu().setSecondaryMenu(R.layout.frame_menu_right);
		getSlidingMenu()
				.setSecondaryShadowDrawable(R.drawable.shadowright);
		fragmentRight = new MenuRightFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_menu, fragmentRight).commit();
	}

	/**
	 * Looks up the header buttons, the eight tiles and the weather views, and routes all of their
	 * clicks to onClick, which switches on the view id.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		
		ImageView mainReturn = (ImageView)findViewById(R.id.main_return_bt);
		mainReturn.setOnClickListener(this);
		ImageView mainMenu = (ImageView)findViewById(R.id.main_menu_bt);
		mainMenu.setOnClickListener(this);
		
		frame_livingroom = (FrameLayout)findViewById(R.id.frame_livingroom);
		frame_bedroom = (FrameLayout)findViewById(R.id.frame_bedroom);
		frame_kitchen = (FrameLayout)findViewById(R.id.frame_kitchen);
		frame_other = (FrameLayout)findViewById(R.id.frame_other);
		frame_security = (FrameLayout)findViewById(R.id.frame_security);
		frame_light = (FrameLayout)findViewById(R.id.frame_light);
		frame_electrical = (FrameLayout)findViewById(R.id.frame_electrical);
		frame_media = (FrameLayout)findViewById(R.id.frame_media);
		
		mwWeatherBody = findViewById(R.id.main_weather_body);
		mwReflush = (RelativeLayout)findViewById(R.id.main_weather_reflush);
		mwCity = (TextView)findViewById(R.id.main_weather_city);
		mwInfo = (TextView)findViewById(R.id.main_weather_info);
		mwTemp = (TextView)findViewById(R.id.main_weather_temp);
		mwData = (TextView)findViewById(R.id.main_weather_data);
		mwHumidity = (TextView)findViewById(R.id.main_weather_humidity);
		mwTime = (TextView)findViewById(R.id.main_weather_time);
		mwImg = (ImageView)findViewById(R.id.main_weather_img);
		mwBanner=(ImageView)findViewById(R.id.main_banner);
		
		frame_livingroom.setOnClickListener(this);
		frame_bedroom.setOnClickListener(this);
		frame_kitchen.setOnClickListener(this);
		frame_other.setOnClickListener(this);
		frame_security.setOnClickListener(this);
		frame_light.setOnClickListener(this);
		frame_electrical.setOnClickListener(this);
		frame_media.setOnClickListener(this);
		mwReflush.setOnClickListener(this);
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(outState);
		// Stores saveBundle even when it holds no weather yet; onCreate checks for the string
		// before using it.
		outState.putBundle(SAVE_KEY, saveBundle);
	}
	
	
	/**
	 * Scroll state 0 (idle) schedules the next auto-advance. State 1 (dragging) sends
	 * MSG_KEEP_SILENT, whose handling removes the pending MSG_UPDATE_IMAGE, so auto-scroll halts
	 * while the user drags.
	 */
	private void initWeather() {
		
		mViewPager = (MyViewPage)findViewById(R.id.main_view_pager);
		/* 设置监听 */
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// 页面处于空闲状态
				case 0:
					// Restarts the 3000 ms auto-advance once the pager settles.
					mHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
							MSG_DELAY);
					break;
				// 页面处于拖拽状态
				case 1:
					mHandler.sendEmptyMessage(MSG_KEEP_SILENT);
					break;
				default:
					break;
				}
			}

			public void onPageSelected(int position) {
				if(stringArr.size()>0){
					// Pager positions run far past the card count, so the modulo picks the dot.
					// For example, position 7 with 3 cards highlights dot 1.
					changePointView(position%stringArr.size());
				}
				// Records the selected position in currentItem, so the next auto-advance continues
				// from the page the user chose.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_PAGE_CHANGED,
						position, 0));
				
			}
		});
		// The list is still empty at this point, so the adapter starts with no pages and getCount
		// reports 0.
		adapter=new MyViewPagerAdapter(MainActivity.this, stringArr);
		mViewPager.setAdapter(adapter);
		pointLinear = (LinearLayout)findViewById(R.id.gallery_point_linear);
	}
	/**
	 * Rebuilds one dot per card with the first one highlighted, and resets pointPosition to match.
	 * It must run after stringArr is refilled.
	 */
	public void initWeatherPoint(){
		/* 移除掉所有的点View */
		pointLinear.removeAllViews();
		pointPosition = 0;
 
		/* 点View的初始化 */
		for (int i = 0; i < stringArr.size(); i++) {
			ImageView imageView = new ImageView(MainActivity.this);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				imageView.setBackgroundResource(R.drawable.feature_point);
			}
			/* 加载所有的点View */
			pointLinear.addView(imageView);
		}
 
	}
	/**
	 * Moves the highlight from pointPosition to cur. If either index has no child, for example
	 * when cur is past the dot count, nothing changes and pointPosition keeps its value.
	 */
	public void changePointView(int cur) {
		/* 得到前一个点的view */
		View previous = pointLinear.getChildAt(pointPosition);
		/* 得到更新的点View */
		View current = pointLinear.getChildAt(cur);
 
		if (previous == null || current == null) {
			return;
		}
 
		/* 设置为不选中的点图片 */
		ImageView previousImage = (ImageView) previous;
		/* 设置为选中的点图片 */
		ImageView currentImage = (ImageView) current;
 
		previousImage.setBackgroundResource(R.drawable.feature_point);
		currentImage.setBackgroundResource(R.drawable.feature_point_cur);
		/* 更新当前点的位置 */
		pointPosition = cur;
 
	}
	/* 显示天气信息 */
	private void showWeatherView(String strResult) {
		// The panel is shown before parsing, so it stays visible even if parsing fails part way.
		mwWeatherBody.setVisibility(View.VISIBLE);
		// A JSONException ends parsing silently, leaving the fields and cards already set. The
		// other caught exceptions print a stack trace.
		try {
			JSONString js = new JSONString(strResult);
			
			JSONObject json = js.getObject();
			JSONObject obj = null;
			// The realtime block is optional; without it the header fields keep their previous
			// text.
			if(json.has("realtime")){
				obj=json.getJSONObject("realtime");  //解析 realtime 对象
				mwCity.setText(obj.getString("city_name"));		//找到 city_name  对象 并赋值
				String[] week = getResources().getStringArray(R.array.main_weather_week);
				String data = AjaxXml.Get_Date(obj.getString("date"), "MM/DD");
				// The week value from the JSON is used directly as an index into the
				// main_weather_week array, so it must fall within that array.
				mwData.setText(data+" "+week[obj.getInt("week")]);		//找到 date  对象 并赋值
				SimpleDateFormat dateformat1=new SimpleDateFormat("HH:mm");
		    	// dataUptime is in seconds and is multiplied by 1000 for Date; for example, 90
		    	// becomes 90000 ms.
		    	String t=dateformat1.format(new Date(obj.getLong("dataUptime")*1000));
				mwTime.setText(t);		//找到 dataUptime  对象 并赋值
				
				//解析 realtime 对象内部的 weather 对象
				obj = obj.getJSONObject("weather");
				mwTemp.setText(obj.getString("temperature")+getString(R.string.main_weather_temp));		//找到 temperature  对象 并赋值
				// Humidity goes through StringUtils.toInt with 0 as its second argument, then is
				// formatted into the main_weather_humidity string.
				mwHumidity.setText(getString(R.string.main_weather_humidity, StringUtils.toInt(obj.getString("humidity"), 0)));//找到 humidity  对象 并赋值
				mwInfo.setText(obj.getString("info"));		//找到 info  对象 并赋值
				// The img code is mapped to a drawable name by reflection; img "3" looks up
				// R.drawable.weather_t3. A missing field falls back to weather_t0.
				String imgRes = "weather_t"+obj.getString("img");
				try {
					Field field = R.drawable.class.getDeclaredField(imgRes);
					if (field != null) {
						// Reads the static field (hence the null instance), which holds the
						// resource id as an int.
						int resourceId = Integer.parseInt(field.get(null).toString()); 
						mwImg.setImageResource(resourceId);		//找到 img  对象 并赋值
					}else{
						mwImg.setImageResource(R.drawable.weather_t0);
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					mwImg.setImageResource(R.drawable.weather_t0);
				}
			}
			// markId and markName are parallel arrays. count advances for every id, even absent
			// ones, so names stay aligned; if the second id is missing, the third still takes
			// markName[2].
			String[] markId = getResources().getStringArray(R.array.main_weather_mark_id);
			String[] markName = getResources().getStringArray(R.array.main_weather_mark_name);
			JSONArray ja;
			// The list is cleared before rebuilding. Each id present adds a card whose theme and
			// content are elements 0 and 1 of its JSON array.
			stringArr.clear();
			if(json.has("life")){
				obj=json.getJSONObject("life");  //解析 life 对象
				obj=obj.getJSONObject("info");  //解析 info 对象
				int count = 0;
				for (String id : markId){
					if(obj.has(id)){
						ja=obj.getJSONArray(id);
						Map<String, Object> m = new HashMap<String, Object>();
		    			m.put("mark", markName[count]);
		    			m.put("theme", ja.getString(0));
		    			m.put("content", ja.getString(1));
		    			stringArr.add(m);
					}
					count++;
				}
			}
			// pm25 is nested one level deeper. Its card is added only when both quality and des
			// exist, and it comes after the life cards.
			if(json.has("pm25")){
				obj=json.getJSONObject("pm25");  //解析 pm25 对象
				obj=obj.getJSONObject("pm25");  //再次解析 pm25 对象
				if(obj.has("quality") && obj.has("des")){
					Map<String, Object> m = new HashMap<String, Object>();
	    			m.put("mark", "pm2.5");
	    			m.put("theme", obj.getString("quality"));
	    			m.put("content", obj.getString("des"));
	    			stringArr.add(m);
				}
			}

			// refresh is skipped for an empty list, so the pager keeps showing its previous pages.
			if(stringArr.size()>0){
				adapter.refresh();//刷新图组   
			}
			// Runs even when no cards were found, which leaves no dots.
			initWeatherPoint();
			// Starts the carousel timer for the new cards.
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds one view per card in advance in refresh, and serves them in a cycle over a huge
	 * position range so the carousel appears endless.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		 
	    private List<Map<String, Object>>	list;
	    /**
	     * Prebuilt page views, in the same order as the card list.
	     */
	    private List<View>					viewlist	= new ArrayList<View>();
	    /**
	     * Placeholder titles "title 0", "title 1" and so on, one per card.
	     */
	    private List<String>				titles;
	 
	    public MyViewPagerAdapter(Context context, List<Map<String, Object>> list) {
	        this.list = list;
	        titles = new ArrayList<String>();
	        // Calling refresh here needs the outer inflater, which onCreate assigns before
	        // initWeather builds the adapter.
	        refresh();
	    }
	 
	    @Override
	    public int getCount() {
	    	// Reports an effectively endless count so the carousel can keep moving forward. Real
	    	// pages are picked with a modulo in instantiateItem, so with no entries there are no pages.
	    	return viewlist.isEmpty() ? 0 : Integer.MAX_VALUE;
	    }
	    /**
	     * Rebuilds every view from the list, so it must be called after the list changes. It
	     * writes the outer fields mwMark, mwTheme and mwContent, which end up pointing at the last
	     * card's views.
	     */
	    public void refresh(){
	    	titles.clear();
	        for (int i = 0; i < list.size(); i++) {
	            titles.add("title " + i);
	        }
	        viewlist.clear();
	        for (int i = 0; i < list.size(); i++) {
	        	Map<String, Object> map = list.get(i);
		        View viewFragment = inflater.inflate(
		    			R.layout.activity_main_weather_item, null);
		        mwMark = (TextView)viewFragment.findViewById(R.id.main_weather_mark);
		    	mwTheme = (TextView)viewFragment.findViewById(R.id.main_weather_theme);
		    	mwContent = (TextView)viewFragment.findViewById(R.id.main_weather_content);

		    	mwMark.setText(map.get("mark").toString());
		    	mwTheme.setText(map.get("theme").toString());
		    	mwContent.setText(map.get("content").toString());
	            viewlist.add(viewFragment);
	        }
	        // Notifies the pager only when there is at least one card.
	        if(list.size()>0){
	        	notifyDataSetChanged();
	        }
	    }
	 
		@Override
	    public CharSequence getPageTitle(int position) {
	        return titles.get(position).toString();
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Matches because instantiateItem returns the page view itself as the key object.
	        return (view == object);
	    }
	 
	    /**
	     * Maps the large position to a real card, for example position 1000 with 3 views to index
	     * 1. With one or two cards, the same View can be requested for adjacent positions, and a
	     * View can have only one parent, so it is detached from any current parent before being
	     * added. The pager calls this only when getCount is above 0, so viewlist is not empty.
	     */
	    public Object instantiateItem(ViewGroup container, int position) {
	        /**
	         * 不能使用ViewPager中的getChildCount，返回的是实际的ViewPager中的View的数量；
	         * view parent问题，
	         */
	            int index = position % viewlist.size();
	            if (index < 0) {
	                index += viewlist.size();
	            }
	            View view = viewlist.get(index);
	 
	            /* 如果视图已经存在，则删除 */
	            ViewParent vp = view.getParent();
	            if (vp != null) {
	                ViewGroup parent = (ViewGroup) vp;
	                parent.removeView(view);
	            }
	            container.addView(view);
				
	        return view;
	    }
	 
	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ViewPager pViewPager = ((ViewPager) container);
	        pViewPager.removeView((View) object);
	    }
	 
	}

	/**
	 * ViewPager切换任务:轮播图任务
	 */
	public Handler	mHandler	= new Handler() {
									// Handles carousel codes 1 to 4 and weather codes 1000 to
									// 1003. Every message is dropped while isPause is set.
									public void handleMessage(Message msg) {

										if (isPause) {
											/*
											 * 如果生命周期处于非活动期，则不执行
											 */
											return;
										}
										// Any carousel message clears pending MSG_UPDATE_IMAGE
										// messages, so at most one auto-advance stays scheduled.
										// Cases that should keep scrolling schedule a fresh one.
										if (msg.what >= MSG_UPDATE_IMAGE
												&& msg.what <= MSG_PAGE_CHANGED) {
											// 防止消息积压，当发送的消息未处理完成时，至少保留一条
											if (hasMessages(MSG_UPDATE_IMAGE)) {
												removeMessages(MSG_UPDATE_IMAGE);
											}
										}

										switch (msg.what) {
										/* 更新图片 */
										case MSG_UPDATE_IMAGE: {
											// The huge page count means currentItem never needs to
											// wrap. onPageSelected then reports the new position
											// back through MSG_PAGE_CHANGED.
											currentItem++;
											mViewPager
													.setCurrentItem(currentItem);
											/* 准备下次播放 */
											sendEmptyMessageDelayed(
													MSG_UPDATE_IMAGE, MSG_DELAY);
											break;
										}
										/* 保持滚动 */
										case MSG_KEEP_SILENT: {
											/* 只要不发送消息就暂停了滚动 */
											break;
										}
										/* 停止滚动：自动滚动 */
										case MSG_BREAK_SILENT: {
											sendEmptyMessageDelayed(
													MSG_UPDATE_IMAGE, MSG_DELAY);
											break;
										}
										/* 记录当前页 */
										case MSG_PAGE_CHANGED: {
											currentItem = msg.arg1;
											break;
										}
										/* 获取到天气数据，保存后显示 */
										case 1000: {
											// There is no break, so case 1000 falls through into
											// 1001: newly fetched data is saved and then
											// displayed, while 1001 on its own only displays.
											saveBundle.putString(SAVE_KEY_WEATHER, msg.obj.toString());
										}
										/* 显示天气数据 */
										case 1001: {
											mwBanner.setBackgroundResource(R.drawable.main_banner);
								    		String strResult = msg.obj.toString();
								    		// A blank result is ignored and the previous display
								    		// stays.
								    		if(strResult.trim().length()>0){
												showWeatherView(strResult);
								    		}
											break;
										}
										/* 隐藏天气，显示默认横幅 */
										case 1002: {
								    		// Shows the fallback banner and hides the weather
								    		// panel.
								    		mwBanner.setBackgroundResource(R.drawable.main_banner_bak);
								    		mwWeatherBody.setVisibility(View.GONE);
											
											break;
										}
										case 1003: {
											// Shows the fallback banner only when the weather
											// panel is already hidden.
											if(mwWeatherBody.getVisibility()==View.GONE){
												mwBanner.setBackgroundResource(R.drawable.main_banner_bak);
												mwBanner.setVisibility(View.VISIBLE);
											}
											break;
										}
										}
									}
								};
	
	/**
	 * Room and device tiles open only when their DBDataHelper list has entries; otherwise dialog()
	 * is shown. Each opened tile passes its own code, 1 to 8, to switchActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_return_bt:
			onBackPressed();
			break;
		case R.id.main_menu_bt:
			// Toggles the shortcut popup, anchoring it under the menu button.
			if(shortcutView.isShowing()){
				shortcutView.dismiss();
			}else{
				shortcutView.showAsDropDown(v);
			}
			break;
		case R.id.frame_livingroom:
			if(isClick)
			{
				if(DBDataHelper.instance().getLivingRoomName().size()==0)			//无数据不能进入房间
				{
					dialog();
				}
				else {
					isClick = false;
					switchActivity(PanelRoomActivity.class, 1);
				}
			}
			
			break;
		case R.id.frame_bedroom:
			if(isClick)
			{
				if(DBDataHelper.instance().getBedRoomName().size()==0)				//无数据不能进入房间
				{
					dialog();
				}else
				{
					isClick = false;
					switchActivity(PanelRoomActivity.class, 2);
				}
			}
			break;
		case R.id.frame_kitchen:
			if(isClick)
			{
				if(DBDataHelper.instance().getKitchenName().size()==0)		//无数据不能进入房间
				{
					dialog();
				}else
				{
					isClick = false;
					switchActivity(PanelRoomActivity.class, 3);
				}
			}
			break;
		case R.id.frame_other:
			if(isClick)
			{
				if(DBDataHelper.instance().getOtherName().size()==0)			//无数据不能进入房间
				{
					
					dialog();
				
				}else
				{
					isClick = false;
					switchActivity(PanelRoomActivity.class, 4);
				}
			}
			break;
		case R.id.frame_security:
			if(isClick)
			{
				// The security tile skips the data check and chooses its screen from
				// TApplication.isFloatView.
				isClick = false;

					if(TApplication.isFloatView){  
						switchActivity(DevListActivity.class, 5);
						}else{ 
							switchActivity(PanelSecurityActivity.class, 5); 
						} 
			}
			break;
		case R.id.frame_light:
			if(isClick)
			{
				if(DBDataHelper.instance().lightDecives.size()==0)		//无数据不能进入房间
				{
					dialog();
				}
				else 
				{
					isClick = false;
					switchActivity(PanelDeviceActivity.class, 6);
				}
			}
			break;
		case R.id.frame_electrical:
			if(isClick)
			{
				if(DBDataHelper.instance().ElectricalsDecives.size()==0)//无数据提示添加设备
				{
					dialog();
					
				}else 
				{
					isClick = false;
					switchActivity(PanelDeviceActivity.class, 7);
				}
			}
			break;
		case R.id.frame_media:
			if(isClick)
			{
				if(DBDataHelper.instance().getMediaName().size()==0)		//无数据不能进入房间
				{
					dialog();
				}else{
					isClick = false;
					switchActivity(PanelRoomActivity.class, 8);
				}
			}
			break;
		case R.id.main_weather_reflush:
			// A manual refresh passes true, while startup and onRestart pass false.
			WeatherUtil.getWeather(mHandler, true);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		// Can leave a second timer pending alongside the one showWeatherView schedules; the first
		// to fire removes the other.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
	}
	@Override
	protected void onPause() {
		// isPause is set first, so the handler drops MSG_KEEP_SILENT. Pending MSG_UPDATE_IMAGE
		// messages are also dropped on arrival, which ends the timer chain until onResume.
		isPause = true;
		mHandler.sendEmptyMessage(MSG_KEEP_SILENT);
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-enables the tiles, and fetches weather again only when the panel is hidden.
		isClick = true;
		if(mwWeatherBody.getVisibility()==View.GONE){
			WeatherUtil.getWeather(mHandler, false);
		}
	}

	/**
	 * Fills the DBDataHelper singleton from storage. onClick later reads lightDecives and
	 * ElectricalsDecives from that same instance.
	 */
	void saveAreasInfo(){
		DBDataHelper.instance().setAreasInfo();
		DBDataHelper.instance().setScenesInfo();
		DBDataHelper.instance().setDevicesInfo();
		DBDataHelper.instance().setCommandsInfo();
		DBDataHelper.instance().setDeviceTypesInfo();
		DBDataHelper.instance().getAllLights();					//获取所有的灯光设备
		DBDataHelper.instance().getAllElectricals();
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 are forwarded to the right menu fragment, and every result still
		// goes on to super.
		switch(requestCode){
		case 1:
		case 2:
			if(fragmentRight!=null)fragmentRight.onActivityResult(requestCode, resultCode, data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

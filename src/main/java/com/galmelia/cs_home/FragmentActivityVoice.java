/*
 * Runs the custom voice screen: a text field for the spoken phrase sits above a three-page pager
 * (scene, device, edit), and a radio group is kept in step with the pager. The pages report back
 * through onArticleSelected. That method either stores the typed phrase with the picked scene or
 * device command, or loads an existing entry into the field and turns to its scene or device page.
 * The shared preference custom_voice_model records whether a submit adds or edits: typing any
 * non-empty text stores MODE_ADD, and loading an entry stores MODE_EDIT.
 */
package com.galmelia.cs_home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmelia.cs_home.util.DBDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义语音管理的fragment Activity
 */
public class FragmentActivityVoice extends BaseFragmentActivity implements FragmentScene.OnHeadlineSelectedListener{
    private 	RadioGroup mRadioGroup;
    private 	ViewPager mViewPager;
    private 	MyPagerAdapter adapter;
    private 	EditText editVoice;
    private 	RadioButton[] allRadio;
    public 	 Handler ccHandler;
    public 	 Boolean istabcheck;
    private 	InputMethodManager imm;
    private 	int nowpage = 0;
    /**
     * Maps the checked radio to its page. nowpage is set before setCurrentItem, so the page
     * listener sees no change and does not check the radio again.
     */
    RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Runs on every tab switch and needs both imm and editVoice, so this listener only
			// works once init and initview have run.
			hideInput();
			switch (checkedId) {
			case R.id.radio_scene:
				nowpage = SCENE;
				mViewPager.setCurrentItem(SCENE);
				break;
			case R.id.radio_device:
				nowpage = DEVICE;
				mViewPager.setCurrentItem(DEVICE);
				break;
			case R.id.radio_edit:
				nowpage = EDIT;
				mViewPager.setCurrentItem(EDIT);
				break;
			}
		}
	};

	private	static final	String	TAG	=	"CustomVoice";
    /**
     * Page indexes, matching both the allRadio order and the cases in the adapter's getItem.
     */
    public static final int DEVICE = 1;
	public static final int SCENE = 0 ;
	public static final int EDIT = 2 ;
	
	public static final int MODE_ADD = 1;				//模式类型，此为新增模式
	public static final int MODE_EDIT = 3;			 //模式类型，此为编辑模式
    
	/**
	 * The current selection, with -1 meaning none. onArticleSelected sets these fields, and
	 * FragmentDevice.setItem reads deviceID and commandID to restore its lists.
	 */
	public int sceneID = -1;
    public int deviceID = -1;
    public int commandID = -1;
    
    /**
     * Position of the entry being edited. It becomes -2 after a save made in add mode.
     */
    public int voicePos = -1;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_voice);
		mActionBarTitle.setText(R.string.actionbar_title_customvoice);
		// init must run first, because hideInput uses the InputMethodManager that init fetches.
		init();
		initview();
	}
    
    /**
     *	初始化页面
     */
	public void initview(){
		//录入语音内容的输入栏
		editVoice	=	(EditText)	findViewById(R.id.edt_custom_voice);
		editVoice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 有一次添加文字之后，将当前编辑模式置为添加模式
				if(!s.toString().isEmpty()){
					// Clearing the text afterwards leaves the stored mode as it is.
					TApplication.editor.putInt("custom_voice_model",MODE_ADD).commit();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mRadioGroup	=	(RadioGroup)findViewById(R.id.radioGroup);
		allRadio	=	new RadioButton[]{(RadioButton)findViewById(R.id.radio_scene),
				(RadioButton)findViewById(R.id.radio_device),
				(RadioButton)findViewById(R.id.radio_edit)};
		mRadioGroup.setOnCheckedChangeListener(checkListener);
		 mViewPager	= (ViewPager) findViewById(R.id.view_pager);
		 mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// After a swipe, nowpage still holds the old page, so the matching radio is
				// checked. After a tab tap, nowpage already equals position, so nothing is checked
				// again.
				if(nowpage!=position)
					allRadio[position].setChecked(true);
				nowpage = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		 adapter	 =	 new MyPagerAdapter(getSupportFragmentManager());
		 adapter.notifyDataSetChanged();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
	}
	
	/**
	 * 初始化控件
	 */
    public void init(){
    	imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    /**
     * 隐藏输入面板
     */
    public void hideInput(){
    	if(imm.isActive())
    		imm.hideSoftInputFromWindow(editVoice.getWindowToken(), 0);
    }
    
    /**
     * 判断输入栏的内容是否合格
     * @return	内容合格时，返回true，不合格时，返回false
     */
	public boolean checkEdit(){
		// The phrase is trimmed, so text of only spaces counts as empty and shows the input toast.
		String voice	=	editVoice.getText().toString().trim();
		boolean result=false;
		if(voice.isEmpty()){
			sendMyToast(R.string.custom_voice_toast_input);
		}else {
			// When the mode is unset (-1) or MODE_EDIT, the phrase passes unchecked. In add mode,
			// the edit page's own checkEdit decides, reached through the adapter's cached
			// fragment.
			int mode = TApplication.config.getInt("custom_voice_model", -1);
			Log.i(TAG, "mode = "+mode);
			if(mode==MODE_ADD){
				result	=	((FragmentEdit)adapter.getItem(EDIT)).checkEdit(voice);
			}
			else{
				result=true;
			}
		}
		return	result;
	}
	
	
	/**
	 * 这是fragment和activity通信的通道
	 * 用于fragment通过活动将数据传回
	 */
    @Override
    public void onArticleSelected(int[] ids,String [] names) {
		// ids[0] picks the action: 1 saves with a scene, 2 saves with a device command, 3 loads an
		// entry (ids[1] is 1 for a scene, 2 for a device), and 4 only records a position.
		int type	=	ids[0];
		Log.v(TAG, "onArticle "+type);
		int	switchModePos	=	voicePos;
		int		mode=TApplication.config.getInt("custom_voice_model", -1);
		if(type==1){
			// Example: with voicePos 4 and the stored mode MODE_ADD, the result is -2. In any
			// other mode it stays 4.
			switchModePos	=	mode==MODE_ADD?-2:switchModePos;
			String voiceName	=editVoice.getText().toString().trim();
			sceneID	=	ids[1];
    		deviceID	=	-1;
    		commandID	=	-1;
    		editVoice.setText("");
        	DBDataHelper.instance().insertVoice(voiceName, type, sceneID, 0, 0, 0,names[0],"","");
        	mViewPager.setCurrentItem(EDIT);
        	adapter.setItem(EDIT);
    	}else if(type==2){
    		switchModePos	=	mode==MODE_ADD?-2:switchModePos;
    		String voiceName	=editVoice.getText().toString().trim();
    		sceneID	 = -1;
    		deviceID	=	ids[1];
    		// Layout sent by FragmentDevice: ids is {2, device, device type, command, value} and
    		// names is {area, device, command}.
    		int device_type =	ids[2];
    		commandID	=	ids[3];
    		int value	=	ids[4];
    		editVoice.setText("");
        	DBDataHelper.instance().insertVoice(voiceName, type, deviceID, device_type, commandID, value, names[0],names[1],names[2]);
        	mViewPager.setCurrentItem(EDIT);
        	adapter.setItem(EDIT);
    	}else if(type==3&&ids[1]==1){
    		switchModePos	=	ids[5];
    		sceneID	=	ids[2];
    		deviceID	=	-1;
    		commandID	=	-1;
    		// setText fires onTextChanged, which stores MODE_ADD for non-empty text. The next line
    		// must come after it so that MODE_EDIT is what remains stored.
    		editVoice.setText(names[0]);
    		TApplication.editor.putInt("custom_voice_model",MODE_EDIT).commit();
        	mViewPager.setCurrentItem(SCENE);
    		adapter.setItem(SCENE);
    	}else if(type==3&&ids[1]==2){
    		switchModePos	=	ids[5];
    		sceneID	 = -1;
    		deviceID	=	ids[2];
    		commandID	=	ids[4];
    		editVoice.setText(names[0]);
    		TApplication.editor.putInt("custom_voice_model",MODE_EDIT).commit();
        	// Re-runs FragmentDevice.onResume, which reads the deviceID and commandID just set and
        	// selects them again in its lists.
        	mViewPager.setCurrentItem(DEVICE);
    		adapter.setItem(DEVICE);
    	}else if(type==4){
    		switchModePos	=	ids[1];
    		sceneID=-1;
    		deviceID=-1;
    		commandID=-1;
    	}
		voicePos	=	switchModePos;
	}

    /**
     * Keeps one fragment per page in fragments. Direct calls from checkEdit and setItem then reach
     * the same instance instead of a new one. After the activity is made anew, fragments starts
     * empty and the pager shows the restored fragments, so getItem takes those from the fragment
     * manager first.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter{
    	public List<String> titles = new ArrayList<String>();
    	public int mode;
    	/**
    	 * One slot per page, null until getItem builds that page's fragment.
    	 */
    	public List<Fragment>	fragments	=	new ArrayList<Fragment>();
    	
    	public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < 3; i++) {
                 this.titles.add("title " + i);
                 fragments.add(null);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	 return titles.get(position);
        }
        
       @Override
       public int getCount() {
    	   return titles.size();
       }
       
       public void setItem(int position){
    	   // Calls the page's onResume directly, outside the lifecycle, so the page reads the
    	   // activity's fields again.
    	   getItem(position).onResume();
       }


      @Override
       public Fragment getItem(int position) {
    	   Fragment mfragment	=	fragments.get(position);
    	   Log.v(TAG, "getItem "+position+" "+mfragment);
    	   if(mfragment == null)
    		   mfragment	=	getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.view_pager+":"+position);
    	   if(mfragment == null){
	    	   switch (position) {
				case SCENE:
					mfragment = FragmentScene.newInstance();
					break;
				case DEVICE:
					mfragment =	FragmentDevice.newInstance();
					break;
				case EDIT:
					mfragment =	FragmentEdit.newInstance();
					break;
				default:
					mfragment = new Fragment();
					break;
				}
	    	   fragments.set(position, mfragment);
    	   }
           return mfragment;
       }
    }


}

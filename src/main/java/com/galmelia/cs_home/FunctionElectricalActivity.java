/*
 * Shows a remote-control screen for one device and sends the chosen commands over a socket.
 * onCreate reads the device type and device id from the intent. initView then makes the panel for
 * that type visible, switchView fills it from saved preferences, and addListener builds the grid
 * of this device's commands and binds the arrow and OK keys. A tap on a grid cell or a key passes
 * its CommandModel to switchCommandModel, which updates the panel, stores the shown text through
 * the preferences editor and sends a "*JOYRILL*COMMAND*type*device*value*CRC#" string. Types 41,
 * 42 and 43 are handled; for any other type no panel is shown and no adapter is built.
 */
package com.galmelia.cs_home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galmelia.cs_home.model.CommandModel;
import com.galmelia.cs_home.util.BitmapUtil;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.SocketThreadManager;
import com.galmelia.cs_home.widget.MyGridview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** 控制功能 */
public class FunctionElectricalActivity extends BaseActivity {
	/**
	 * Shared list of every known command; only entries whose device id equals devID are used here.
	 */
	private List<CommandModel> commands;
	private MyGridview mGrid;
	/**
	 * devTypeID picks the panel, the grid layout and the command handling (41, 42 or 43); devID
	 * filters the commands.
	 */
	private int devTypeID, devID;
	private SimpleAdapter deviceAdapter;
	/**
	 * Command of the last tapped grid cell.
	 */
	private CommandModel model;
	/**
	 * str holds the display name of the command being handled; for channel and volume commands it
	 * is cut down to its last character.
	 */
	private String str = "", message = "", configStr = "";
	private Typeface face;
	/**
	 * Device id taken from the handled command; it prefixes the per-device media preference keys.
	 */
	private int deviceId = 0;
	private RelativeLayout electrical_top;
	private LinearLayout electrical_tv_top, electrical_tv_nav;
	private TextView electrical_tv_reshow, electrical_tv_reshowleft,
			electrical_tv_reshowrighttop, electrical_tv_reshowrightbottom;
	private TextView electrical_tv_panelshowfirst,
			electrical_tv_panelshowsecond, electrical_tv_panelshowthird,
			electrical_tv_panelshowfour;
	private ImageButton controll_up, controll_left, controll_right,
			controll_ok, controll_down;

	// 多媒体设备app播放时,id数据存储
	private ArrayList<Integer> mediaArray = new ArrayList<Integer>();
	/**
	 * Device ids stored as strings under "allmedia_infos"; switchView parses each entry as an
	 * integer, so a non-numeric entry would throw NumberFormatException.
	 */
	private Set set = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_electrical);

		// Title is the device name followed by the control suffix string.
		mActionBarTitle.setText(getIntent().getStringExtra("devname")
				+ getMyString(R.string.command_kongzhi));

		// Grid cells and the command list are filled in parallel in addListener, so a grid
		// position is always the index of its command in deviceCommands.
		commands = DBDataHelper.instance().commands;
		deviceCommands = new ArrayList<CommandModel>();
		source = new ArrayList<HashMap<String, Object>>();
		// "item" carries the device type and "cmd" the device id; the default 0 matches none of
		// the handled types.
		devTypeID = getIntent().getIntExtra("item", 0);
		devID = getIntent().getIntExtra("cmd", 0);

		// 复制一份, 偏好设置返回的集合不可直接修改
		set = new HashSet<String>(config.getStringSet("allmedia_infos",
				new HashSet<String>()));

		// initView must run first: switchView needs the layouts, the font and the background
		// bitmap it sets up, and addListener tags the key buttons it finds.
		initView();
		switchView();
		addListener();
	}

	private void addListener() {
		mGrid.setOnItemClickListener(itemClickListener);
		// Only commands of this device are shown. Each one goes into source and deviceCommands at
		// the same time so the two lists stay index-aligned.
		for (CommandModel m : commands) {
			if (devID == m.getDeviceID()) {
				HashMap<String, Object> item = new HashMap<String, Object>();

				item.put("name", m.getCommandDisName());
				source.add(item);
				deviceCommands.add(m);

				String s = m.getCommandDisName();

				// A command is bound to an arrow key by the last character of its name. If several
				// names end with the same character, the last one in the list keeps the tag
				// because setTag overwrites.
				if (s.length() > 0) {
					String lastChar = s.substring((s.length() - 1));
					if (lastChar.equals(getMyString(R.string.command_up))) {
						controll_up.setTag(m);
					} else if (lastChar
							.equals(getMyString(R.string.command_down))) {
						controll_down.setTag(m);
					} else if (lastChar
							.equals(getMyString(R.string.command_left))) {
						controll_left.setTag(m);
					} else if (lastChar
							.equals(getMyString(R.string.command_right))) {
						controll_right.setTag(m);
					} else if (s.length() >= 2) {
						lastChar = s.substring((s.length() - 2));
						if (lastChar.equals(getMyString(R.string.command_ok))
								|| lastChar
										.equals(getMyString(R.string.command_ok2))) {
							controll_ok.setTag(m);
						}
					}
				}
			}
		}
		// Types 41 and 43 share the TV cell layout; 42 uses its own.
		switch (devTypeID) {
		case 41:
			deviceAdapter = new SimpleAdapter(this, source,
					R.layout.grid_item_layout_tv, new String[] { "name" },
					new int[] { R.id.btn_tv_name });
			break;
		case 42:
			deviceAdapter = new SimpleAdapter(this, source,
					R.layout.grid_item_layout_eletrical,
					new String[] { "name" },
					new int[] { R.id.btn_eletrical_name });
			break;
		case 43:
			deviceAdapter = new SimpleAdapter(this, source,
					R.layout.grid_item_layout_tv, new String[] { "name" },
					new int[] { R.id.btn_tv_name });
			break;
		}

		// For an unhandled type deviceAdapter is still null here.
		mGrid.setAdapter(deviceAdapter);
	}

	/** 模块视图框加载及选择 */
	private void switchView() {
		switch (devTypeID) {
		// 电视
		case 41:
			// TV panel: the first view shows the channel number in the digital font (default
			// "000") and the fourth shows the last state command (default the power-on string).
			electrical_tv_top
					.setBackgroundDrawable(new BitmapDrawable(getResources(),
							bit_electrical_reshow_bg));
			electrical_tv_panelshowfirst = (TextView) findViewById(R.id.electrical_tv_panelshowfirst);
			electrical_tv_panelshowfirst.setTextSize(60.0F);
			electrical_tv_panelshowfirst.setTypeface(face);
			electrical_tv_panelshowsecond = (TextView) findViewById(R.id.electrical_tv_panelshowsecond);
			electrical_tv_panelshowthird = (TextView) findViewById(R.id.electrical_tv_panelshowthird);
			electrical_tv_panelshowfour = (TextView) findViewById(R.id.electrical_tv_panelshowfour);

			// "tv_first" is written by switchCommandModel as a three-digit string, so
			// Integer.valueOf can read it back later.
			electrical_tv_panelshowfirst.setText(config.getString("tv_first",
					"000"));
			electrical_tv_panelshowsecond
					.setText(getMyString(R.string.command_pingdao));
			electrical_tv_panelshowthird
					.setText(getMyString(R.string.command_yingliang));
			electrical_tv_panelshowfour.setText(config.getString("tv_forth",
					getMyString(R.string.command_kaiji)));

			break;
		case 42:
			electrical_top.setBackgroundDrawable(new BitmapDrawable(
					getResources(), bit_electrical_reshow_bg));
			electrical_tv_reshow = (TextView) findViewById(R.id.electrical_tv_reshow);
			electrical_tv_reshow.setTextSize(70.0F);
			electrical_tv_reshow.setTypeface(face);
			electrical_tv_reshowleft = (TextView) findViewById(R.id.electrical_tv_reshowleft);
			electrical_tv_reshowrighttop = (TextView) findViewById(R.id.electrical_tv_reshowrighttop);
			electrical_tv_reshowrightbottom = (TextView) findViewById(R.id.electrical_tv_reshowrightbottom);
			// The type-42 views are found before getConfigMessageReshow fills them.
			getConfigMessageReshow();

			break;
		// 多媒体设备app播放
		case 43:
			electrical_tv_top
					.setBackgroundDrawable(new BitmapDrawable(getResources(),
							bit_electrical_reshow_bg));

			electrical_tv_panelshowfirst = (TextView) findViewById(R.id.electrical_tv_panelshowfirst);
			electrical_tv_panelshowfirst.setTextColor(Color.WHITE);
			electrical_tv_panelshowsecond = (TextView) findViewById(R.id.electrical_tv_panelshowsecond);
			electrical_tv_panelshowthird = (TextView) findViewById(R.id.electrical_tv_panelshowthird);
			electrical_tv_panelshowfour = (TextView) findViewById(R.id.electrical_tv_panelshowfour);

			electrical_tv_panelshowthird
					.setText(getMyString(R.string.command_yingliang));

			electrical_tv_panelshowfirst.setText("");
			electrical_tv_panelshowsecond.setText("");
			electrical_tv_panelshowfour.setText("");
			// Each stored id is parsed; when devID is among them, the three texts saved under
			// "devID:media_first", "devID:media_second" and "devID:media_forth" are restored.
			// Example: set {"5","7"} with devID 7 restores the texts in the second pass, and the
			// add in the first pass changes nothing because "7" is already present.
			if (set.size() > 0) {
				Iterator it = set.iterator();

				while (it.hasNext()) {
					String id = it.next().toString();
					mediaArray.add(Integer.parseInt(id));
				}

				for (int i = 0; i < mediaArray.size(); i++) {
					Integer mediaId = mediaArray.get(i);
					if (devID == mediaId) {
						electrical_tv_panelshowfirst.setText(config.getString(
								devID + ":" + "media_first", ""));
						electrical_tv_panelshowsecond
								.setText(config.getString(devID
										+ ":" + "media_second", ""));
						electrical_tv_panelshowfour.setText(config.getString(
								devID + ":" + "media_forth", ""));
					} else {
						set.add(devID + "");
					}
				}
			} else {
				// With no stored ids, this device becomes the first recorded media device and its
				// panel starts empty.
				set.add(devID + "");
				electrical_tv_panelshowfirst.setText("");
				electrical_tv_panelshowsecond.setText("");
				electrical_tv_panelshowfour.setText("");
				Log.i("path", "mediaDeviceIds===" + set);
			}
			break;
		}

	}

	@SuppressLint("NewApi")
	private void initView() {
		// Views for all types are looked up; only the ones for devTypeID are made visible below,
		// the rest keep their layout visibility.
		electrical_top = (RelativeLayout) this
				.findViewById(R.id.electrical_top);
		electrical_tv_top = (LinearLayout) this
				.findViewById(R.id.electrical_tv_top);
		electrical_tv_nav = (LinearLayout) this
				.findViewById(R.id.electrical_tv_nav);
		controll_up = (ImageButton) this.findViewById(R.id.key_controll_up);
		controll_left = (ImageButton) this
				.findViewById(R.id.key_controll_left);
		controll_right = (ImageButton) this
				.findViewById(R.id.key_controll_right);
		controll_ok = (ImageButton) this.findViewById(R.id.key_controll_ok);
		controll_down = (ImageButton) this
				.findViewById(R.id.key_controll_down);
		controll_up.setOnClickListener(onClickListener);
		controll_left.setOnClickListener(onClickListener);
		controll_right.setOnClickListener(onClickListener);
		controll_ok.setOnClickListener(onClickListener);
		controll_down.setOnClickListener(onClickListener);

		// The background bitmap is read once here and wrapped in a BitmapDrawable by switchView.
		bit_electrical_reshow_bg = BitmapUtil.readBitmap(this,
				R.drawable.electrical_reshow_bg);
		mGrid = (MyGridview) this.findViewById(R.id.electrical_grid);
		// Digital-style font used for the channel number and the type-42 main reading.
		face = Typeface
				.createFromAsset(getAssets(), "fonts/DIGIB.TTF"); /*
																 * 设置reshow的字体显示效果
																 */

		switch (devTypeID) {
		case 41:
			electrical_tv_top.setVisibility(View.VISIBLE);
			electrical_tv_nav.setVisibility(View.VISIBLE);
			break;
		case 42:
			electrical_top.setVisibility(View.VISIBLE);
			break;
		case 43:
			electrical_tv_top.setVisibility(View.VISIBLE);
			electrical_tv_nav.setVisibility(View.VISIBLE);
			break;
		}
	}

	/** 获取配置中保存的值 在对应的reshow面板中显示 */
	private void getConfigMessageReshow() {
		// "tv_top" holds the power state, defaulting to the power-off string. When it is on, all
		// four saved texts are restored; otherwise only the state is shown and the main reading
		// becomes a black "0".
		configStr = config.getString("tv_top",
				getMyString(R.string.command_guanji));
		if (configStr.equalsIgnoreCase(getMyString(R.string.command_kaiji))) {
			electrical_tv_reshowrighttop.setText(configStr);
			electrical_tv_reshowrightbottom.setText(config.getString(
					"tv_middle", ""));
			electrical_tv_reshowleft
					.setText(config.getString("tv_bottom", ""));
			electrical_tv_reshow.setText(config.getString("tv_show", "0"));
		} else {
			electrical_tv_reshowrighttop.setText(configStr);
			electrical_tv_reshow.setTextColor(getResources().getColor(
					R.color.black));
			electrical_tv_reshow.setText("0");
		}
	}

	/**
	 * Dispatches one command by device type: it updates the visible panel, queues preference
	 * writes, sends the command message and commits. For type 42 a command can be dropped without
	 * sending, depending on the stored power state.
	 */
	public void switchCommandModel(CommandModel model) {
		str = model.getCommandDisName();
		deviceId = model.getDeviceID();
		// 电视
		if (devTypeID == 41) {
			// State commands replace the fourth view and are saved as "tv_forth"; the menu string
			// is compared with a trailing space appended.
			if (str.equalsIgnoreCase(getMyString(R.string.command_ok))
					|| str.equalsIgnoreCase(getMyString(R.string.command_caidang)
							+ " ")
					|| str.equalsIgnoreCase(getMyString(R.string.command_fanhui))
					|| str.equalsIgnoreCase(getMyString(R.string.command_jingyin))
					|| str.equalsIgnoreCase(getMyString(R.string.command_daiji))
					|| str.equalsIgnoreCase(getMyString(R.string.command_xinghao))) {
				electrical_tv_panelshowfour.setText(str);
				editor.putString("tv_forth", str);
			} else if (str.contains(getMyString(R.string.command_pingdao))) {
				// Only the last character decides the direction: "+" counts up, anything else
				// counts down. Example: panel "009" with "+" gives 10, shown and saved as "010".
				str = str.substring(str.length() - 1, str.length());
				int values = 0;
				values = Integer.valueOf(electrical_tv_panelshowfirst.getText()
						.toString());
				if (str.equalsIgnoreCase("+")) {
					// Counting up stops at 999, the last number the panel shows.
					if (values < 999) {
						values++;
					}
				} else {
					// At 0 the value stays 0 and a toast is shown instead.
					if (values > 0 && values < 1000) {
						values--;
					} else {
						sendMyToast(R.string.func_electrical_last);
					}
				}
				electrical_tv_panelshowfirst.setText(IntoString(values));
				// The second view repeats the sign, so "+" shows the channel label followed by
				// "++".
				electrical_tv_panelshowsecond
						.setText(getMyString(R.string.command_pingdao) + str
								+ str);

				editor.putString("tv_first", IntoString(values));
			} else if (str.contains(getMyString(R.string.command_yingliang))) {
				// Volume changes are only shown; nothing is saved for them.
				str = str.substring(str.length() - 1, str.length());
				electrical_tv_panelshowthird
						.setText(getMyString(R.string.command_yingliang) + str
								+ str);
			}
			// Every type-41 command is sent whichever branch ran, and the commit persists any
			// "tv_forth" or "tv_first" value queued above.
			message = "*JOYRILL*COMMAND*" + devTypeID + "*"
					+ model.getDeviceID() + "*"
					+ model.getCommandValue() + "*CRC#";
			SocketThreadManager.sharedInstance().sendMsg(message, handler);

			editor.commit();
		} else if (devTypeID == 42) {
			// 当对应的REshow值为关机时,REshow控制面板的属性
			if (config.getString("tv_top",
					getMyString(R.string.command_guanji))
					.equalsIgnoreCase(getMyString(R.string.command_guanji))) {
				// While the stored state is off, only the power-on command is acted on; every
				// other command is dropped and nothing is sent.
				if (str.equalsIgnoreCase(getMyString(R.string.command_kaiji))) {
					electrical_tv_reshowrighttop.setText(str);
					electrical_tv_reshowrightbottom.setText(config.getString(
							"tv_middle", ""));
					electrical_tv_reshowleft.setText(config.getString(
							"tv_bottom", ""));
					electrical_tv_reshow.setText(config.getString("tv_show", "0"));
					electrical_tv_reshow
							.setTextColor(getResources().getColor(
									R.color.poorblue));

					// Storing the power-on string in "tv_top" sends later taps into the branch
					// below.
					editor.putString("tv_top", str);
					editor.commit();
					message = "*JOYRILL*COMMAND*" + devTypeID
							+ "*" + model.getDeviceID()
							+ "*" + model.getCommandValue()
							+ "*CRC#";
					SocketThreadManager.sharedInstance().sendMsg(message,
							handler);
				}
			} else {// 当属性值不为关机时的前提下
				// While on, another power-on is ignored; power-off clears the panel, turns the
				// reading black and stores the off state.
				if (!str.equalsIgnoreCase(getMyString(R.string.command_kaiji))) {
					if (str.equalsIgnoreCase(getMyString(R.string.command_guanji))) {
						electrical_tv_reshowleft.setText("");
						electrical_tv_reshowrighttop.setText(str);
						electrical_tv_reshowrightbottom.setText("");
						electrical_tv_reshow.setText("0");
						electrical_tv_reshow
								.setTextColor(getResources().getColor(
										R.color.black));
						editor.putString("tv_top", str);
					} else if (!str
							.equalsIgnoreCase(getMyString(R.string.command_zhileng))
							&& !str.equalsIgnoreCase(getMyString(R.string.command_zhire))) {
						// Mode commands go to the left view as "tv_bottom"; the two commands
						// checked just above go to the bottom right as "tv_middle"; any other name
						// is taken as a temperature with "C" removed, e.g. "26C" becomes "26",
						// stored as "tv_show".
						if (str.equalsIgnoreCase(getMyString(R.string.command_zuoyoufeng))
								|| str.equalsIgnoreCase(getMyString(R.string.command_shanxiafeng))
								|| str.equalsIgnoreCase(getMyString(R.string.command_qianli))
								|| str.equalsIgnoreCase(getMyString(R.string.command_shuimian))
								|| str.equalsIgnoreCase(getMyString(R.string.command_zidong))) {
							electrical_tv_reshowleft.setText(str);
							editor.putString("tv_bottom", str);
						} else {
							str = str.replace("C", "");
							electrical_tv_reshow.setText(str);
							editor.putString("tv_show", str);
						}
					} else {
						electrical_tv_reshowrightbottom.setText(str);
						editor.putString("tv_middle", str);
					}
					// Sent for every command in the on state that is not power-on, power-off
					// included.
					message = "*JOYRILL*COMMAND*" + devTypeID
							+ "*" + model.getDeviceID()
							+ "*" + model.getCommandValue()
							+ "*CRC#";
					SocketThreadManager.sharedInstance().sendMsg(message,
							handler);

					editor.commit();
				}
			}
		} else if (devTypeID == 43) {
			// Records the device id of the last media command under "media_type".
			editor.putInt("media_type", deviceId);
			// Play-state commands go to the first view, seek commands to the fourth, the one
			// matching command_yishou to the second, volume only to the screen, and anything else
			// to the first. Keys are prefixed by deviceId so switchView restores each device's own
			// texts.
			if (str.equalsIgnoreCase(getMyString(R.string.command_caidang)
					+ " ")
					|| str.equalsIgnoreCase(getMyString(R.string.command_ok))
					|| str.equalsIgnoreCase(getMyString(R.string.command_jingyin))
					|| str.equalsIgnoreCase(getMyString(R.string.command_daiji))
					|| str.equalsIgnoreCase(getMyString(R.string.command_moshi))
					|| str.equalsIgnoreCase(getMyString(R.string.command_bofang))
					|| str.equalsIgnoreCase(getMyString(R.string.command_zanting))) {
				electrical_tv_panelshowfirst.setText(str);
				editor.putString(deviceId + ":" + "media_first", str);
			} else if (str.equalsIgnoreCase(getMyString(R.string.command_kuaijin))
					|| str.equalsIgnoreCase(getMyString(R.string.command_kuaitui))) {
				electrical_tv_panelshowfour.setText(str);

				editor.putString(deviceId + ":" + "media_forth", str);
			} else if (str.contains(getMyString(R.string.command_yishou))) {
				electrical_tv_panelshowsecond.setText(str);

				editor.putString(deviceId + ":" + "media_second", str);
			} else if (str.contains(getMyString(R.string.command_yingliang))) {
				str = str.substring(str.length() - 1, str.length());
				electrical_tv_panelshowthird
						.setText(getMyString(R.string.command_yingliang) + str
								+ str);
			} else {
				electrical_tv_panelshowfirst.setText(str);
				editor.putString(deviceId + ":" + "media_first", str);
			}
			// deviceId was copied from the command, so this message carries the same id as the
			// other types.
			message = "*JOYRILL*COMMAND*" + devTypeID + "*"
					+ deviceId + "*" + model.getCommandValue()
					+ "*CRC#";
			SocketThreadManager.sharedInstance().sendMsg(message, handler);

			editor.commit();
		}
	}

	/**
	 * Runs on the main thread; replies with what 1 carry the text in obj, blank replies are
	 * skipped and other codes are ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String receptionStr = msg.obj.toString();
				if (receptionStr.trim().length() > 0) {
					receptionStr.contains("*JOYRILL*OK#");
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Kept index-aligned with source so a grid position selects its command.
	 */
	private List<CommandModel> deviceCommands;
	private ArrayList<HashMap<String, Object>> source;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the id set back so the next opening of a media device finds its id.
		editor.putStringSet("allmedia_infos", set);
		editor.commit();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Keys with no matching command keep a null tag, so tapping them does nothing.
			CommandModel m = (CommandModel) v.getTag();
			if (m != null) {
				switchCommandModel(m);
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps straight into deviceCommands because it was filled alongside
			// source.
			model = deviceCommands.get(position);
			Log.i("test", "---> GridView onItemClick position : " + position);
			switchCommandModel(model);
		}
	};
	/**
	 * Background for the display panels, loaded in initView.
	 */
	private Bitmap bit_electrical_reshow_bg;

	// 将数字化为字符串
	public String IntoString(int x) {
		// Pads 0 to 999 to three digits: 7 gives "007", 42 gives "042", 512 stays "512". Values
		// outside that range return an empty string.
		String result = "";
		if (x > -1 && x < 10) {
			result += "00";
			result += String.valueOf(x);
		} else if (x > 9 && x < 100) {
			result += "0";
			result += String.valueOf(x);
		} else if (x > 99 && x < 1000) {
			result += String.valueOf(x);
		}
		return result;
	}
}

/*
 * Lists, adds, edits, deletes and switches on or off the timers held by a controller reached over
 * HTTP, all on one screen that swaps between a timer list, an add/edit form and a picker list.
 * getTimer fetches JSON into clockModels, and the handler's message 0 redraws the list. Add, edit
 * and delete requests post result codes back to the same handler, which reloads the list after
 * each success. Form sections open one at a time through clickAddArea, and a four-bit mask in
 * clickNum records which required fields are filled, enabling the action bar submit button only at
 * 15. One shared picker list serves scene, area, device and command choices, and sceneType tells
 * the confirm button which choice to commit.
 */
package com.galmelia.cs_home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.TextHttpResponseHandler;
import com.galmelia.cs_home.adapter.ClockAdapter;
import com.galmelia.cs_home.adapter.ClockSceneAdapter;
import com.galmelia.cs_home.model.AreaModel;
import com.galmelia.cs_home.model.ClockParamModel;
import com.galmelia.cs_home.model.CommandModel;
import com.galmelia.cs_home.model.DeviceModelAll;
import com.galmelia.cs_home.util.DBDataHelper;
import com.galmelia.cs_home.util.HttpUtil;
import com.galmelia.cs_home.util.SocketThreadManager;
import com.galmelia.cs_home.util.SwipeListView;
import com.galmelia.cs_home.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in fields shared by the click listeners, the handler and the HTTP
 * callbacks, so each of them reads and writes the same selection values.
 */
public class ClockActivity extends BaseActivity {
	private Context mContext;
	private InputMethodManager imm;
	/**
	 * Last socket command built by changeSelect; it is sent through SocketThreadManager along with
	 * the handler, whose case 1 reads the reply.
	 */
	public String message = "";
	/** popcommand */
	private Button btn_clock_plus, btn_clock_edit, btn_clock_device, btn_clock_area_curr, btn_clock_device_cur,
		btn_clock_order_cur, btn_clock_scene, btn_clock_sceneselect;
	/** clocklistview */
	private SwipeListView btn_clock_listview;
	/**
	 * Rebuilt by showTimer each time the list loads.
	 */
	private ClockAdapter clockAdapter;
	/**
	 * Timers from the last getTimer response, in response order; positions from the list adapter
	 * and its right-click callback index into it.
	 */
	private List<ClockParamModel> clockModels = new ArrayList<ClockParamModel>();
	/**
	 * Shown in place of the list when there are no timers.
	 */
	private RelativeLayout relative_clock_nodata;
	/** addclock */
	private LinearLayout linear_clock_plus, linear_clock_mainview, linear_clock_scene;
	private TextView text_clock_device, text_clock_sceneSelect, text_clock_scene, text_clock_area_curr,
		text_clock_device_curr, text_clock_order_curr;
	private Button mTitleBtn, mDateBtn, mTimeBtn, mTypeBtn, mAreaBtn;
	// title
	private FrameLayout mTitleLayout, mDateLayout, mTimeLayout;
	private TextView mTitleTxt, mDateTxt, mTimeTxt, mTypeTxt, mTitleContentTxt, mDateContentTxt, mTimeContentTxt,
		mTypeContentTxt;
	private EditText mTitleEdt;
	// date
	private CheckBox mMonChb, mTuesChb, mWedChb, mThurChb, mFriChb, mSatChb, mSunChb, mDayChb;
	/**
	 * Monday to Sunday checkboxes in that order; index i matches weekdayArray index i, which maps
	 * each box to the day code sent to and read from the server.
	 */
	private List<CheckBox> weekdayChb = new ArrayList<CheckBox>();
	// time
	private TimePicker mTimePicker;
	// type
	private LinearLayout mTypeLayout, mAreaLayout;
	private TextView mAreaTxt, mAreaContentTxt;
	private ListView listview_clock_scene;
	private ClockSceneAdapter sceneAdapter;
	private LinearLayout layout_clock_typescene, layout_clock_typedevice;
	private ScrollView scroll_clock_plus;
	private View mSpaceType, mSpaceTitle, mSpaceDate;
	// 日期串
	public String execdate = "";
	// 定时序号
	public String timerid = "";
	/**
	 * Turned on by the edit button; it gates row taps that open a timer and the swipe delete
	 * action.
	 */
	private boolean isEdit = false;
	/**
	 * Bit 1 is a non-empty title, bit 2 a confirmed time, bit 4 at least one day box checked, bit
	 * 8 a chosen scene or command. Bits are cleared with masks 14, 11 and 7, each keeping the
	 * other three bits; e.g. 15 & 7 = 7 disables the button.
	 */
	private int clickNum = 0; // 4位标志位，全部置位(15)时可提交
	/**
	 * 0 means the form edits an existing timer and is set from a list tap in edit mode; -1 means
	 * add. changeView and the submit button both branch on it.
	 */
	private int flag = -1;
	/**
	 * Each picker button resets it to -1 before showing the list, so -1 means no row has been
	 * tapped since the picker opened.
	 */
	private int positionSelect = -1; // 列表中选择的位置
	// 定时类型
	private int typeId = -1; // 1=执行单条控制码，2=执行单个布景
	// 布景种类 1时为 布景选择；2时为区域选择； 3时为设备选择；4时为控制码选择
	private int sceneType = -1;
	// 区域id
	private int areaID = -1;
	// 布景id
	private int functionId = -1;
	// 控制码ID
	private int currCommandId = -1;
	/**
	 * Names chosen in the area, device and command pickers; the device picker finds devices under
	 * currArea, and the command picker finds commands under currDevice, both by name and ignoring
	 * case.
	 */
	public String currArea = "", currDevice = "", currCommand = "";
	// 执行类型
	private int execstyle = -1; // 1=按天,2=按星期
	// 区域模型
	private List<AreaModel> areaList = new ArrayList<AreaModel>();
	/**
	 * Labels shown in the device or command picker; positionSelect indexes it when the confirm
	 * button commits sceneType 3 or 4.
	 */
	private List<String> stringList = new ArrayList<String>();
	/**
	 * Day codes 1 to 7, matching weekdayChb by index.
	 */
	private List<String> weekdayArray = new ArrayList<String>();
	/**
	 * Command IDs in step with stringList while the command picker is open, so one positionSelect
	 * gives both the label and the ID.
	 */
	private List<Integer> commandList = new ArrayList<Integer>();
	/**
	 * Timer loaded into the form for editing.
	 */
	private ClockParamModel model;
	/**
	 * Progress dialog for the latest request; each request replaces it, and the handler dismisses
	 * it on any message.
	 */
	private LoadingDialog loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock);
		mActionBarTitle.setText(R.string.actionbar_title_timer);
		mContext = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Area IDs and names are read once here and used later to turn an area name into its ID
		// and back.
		areaList = DBDataHelper.instance().getAllAreaIDName();
		initView();
		// Loads the timer list once the views exist; the result is drawn through handler message
		// 0.
		getTimer();
	}

	/**
	 * Created with the activity on the main thread, it takes codes from the HTTP callbacks, the
	 * adapter and the socket: 50 switches a timer, 60 and 70 report add and edit success, 80 to 82
	 * drive deletion, 0 redraws the list and 1 carries a socket reply. Every message, including -1
	 * from failed requests, first closes the loading dialog.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// The submit button is disabled when a request starts, so each reply that reaches the
			// handler turns it back on.
			btn_mediaactionbar_right.setEnabled(true);
			switch (msg.what) {
				case 50:
					// Bundle from the list adapter with the row position and the new switch state.
					Bundle data = (Bundle) msg.obj;
					int clockposition = data.getInt("clockposition", -1);
					boolean clockSelect = data.getBoolean("clockselect", false);
					changeSelect(clockposition, clockSelect);
					break;
				case 60:
					sendMyToast(R.string.success_add);
					// 显示状态
					changeBackView();
					// Returning to the list and reloading it shows the new timer.
					getTimer();
					break;
				case 70:
					sendMyToast(R.string.success_edit);
					// 显示状态
					changeBackView();
					getTimer();
					break;
				case 80:
					// The adapter sends the timer ID as obj; it is stored so that message 81 from
					// the confirm dialog knows which timer to delete.
					deleteTimerId = (String) msg.obj;
					createDeleteDialog();
					break;
				case 81:
					// "a" is the starting value of deleteTimerId and marks that no timer has been
					// picked for deletion.
					if (!deleteTimerId.equals("a")) {
						deleteClock(deleteTimerId);
					} else {
						sendMyToast(R.string.error_param);
					}
					break;
				case 82:
					sendMyToast(R.string.success_delete);
					// Reloading removes the deleted row from the list.
					getTimer();
					break;
				case 0:
					showTimer();
					break;
				case 1:
					// Only this exact reply, ignoring case, shows the success toast; other replies
					// are dropped without notice.
					if (msg.obj.toString().equalsIgnoreCase("*JOYRILL*OK#")) {
						sendMyToast(R.string.operation_ok);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * A checked switch sends 255 and an unchecked one 0, with the timer ID before the value; the
	 * socket manager sends the command and replies arrive at the handler as message 1.
	 */
	private void changeSelect(int position, boolean select) {
		if (select) {
			message = "*JOYRILL*TIMER*" + clockModels.get(position).getId() + "*255*CRC#";
		} else {
			message = "*JOYRILL*TIMER*" + clockModels.get(position).getId() + "*0*CRC#";
		}
		SocketThreadManager.sharedInstance().sendMsg(message, handler);
	}

	/**
	 * Fetches all timers, rebuilds clockModels from the JSON array and asks the handler to redraw.
	 * Each element must carry the eight string fields read below, or parsing stops at that
	 * element.
	 */
	private void getTimer() {
		HttpUtil.get(TApplication.getIP(), "getTimer", "", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Replies of 25 characters or fewer are taken as no timers, so the list is emptied
				// and the empty view shown.
				if (responseString.length() > 25) {
					try {
						// Cleared before parsing, so a JSON error partway through shows only the
						// timers read up to that point.
						clockModels.clear();
						JSONArray array = new JSONArray(responseString);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							String id = object.getString("ID");
							String name = object.getString("Name");
							String type = object.getString("Type");
							String functionid = object.getString("FunctionID");
							String execstyle = object.getString("ExecStyle");
							String execdate = object.getString("ExecDate");
							String execTime = object.getString("ExecTime");
							String enabled = object.getString("Enabled");
							ClockParamModel model = new ClockParamModel(id, name, type, functionid, execstyle, execdate,
								execTime, enabled);
							clockModels.add(model);
						}
						handler.sendEmptyMessage(0);
					} catch (JSONException e) {
						sendMyToast(R.string.error_json);
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				} else {
					// 无数据
					clockModels.clear();
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure only shows a toast and leaves the shown list as it is.
				sendMyToast(R.string.network_error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * A new adapter is built over clockModels each time, since the list was refilled in place;
	 * with no timers the list is hidden and the placeholder shown.
	 */
	private void showTimer() {
		if (clockModels.size() > 0) {
			// The right view width tells the adapter how far each row can swipe to reveal its
			// delete action.
			clockAdapter = new ClockAdapter(getApplicationContext(), clockModels, handler, btn_clock_listview.getRightViewWidth(),
				new ClockAdapter.IOnItemRightClickListener() {
					@Override
					public void onRightClick(View v, int position) {
						// Delete is only offered in edit mode; the ID goes to the handler as
						// message 80, which asks for confirmation.
						if (isEdit) {
							handler.obtainMessage(80, clockModels.get(position).getId()).sendToTarget();
						} else {
							sendMyToast(R.string.clock_toast_model_edit);
						}
					}
				});
			btn_clock_listview.setAdapter(clockAdapter);
			btn_clock_listview.setOnItemClickListener(itemClickListener);
			btn_clock_listview.setVisibility(View.VISIBLE);
			relative_clock_nodata.setVisibility(View.GONE);
		} else {
			btn_clock_listview.setVisibility(View.GONE);
			relative_clock_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One listener for every button on the screen and for the action bar submit button, dispatched
	 * by view ID.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				/** clock */
				case R.id.btn_clock_plus:
					// Starts an empty form in add mode. Clearing the title fires the text watcher,
					// which clears bit 1; the day boxes and the other bits are cleared below.
					flag = -1;
					mTitleContentTxt.setText("");
					mDateContentTxt.setText("");
					mTimeContentTxt.setText("");
					mTypeContentTxt.setText("");
					typeId = -1;
					text_clock_order_curr.setText("");
					text_clock_area_curr.setText("");
					text_clock_device_curr.setText("");
					text_clock_scene.setText("");
					mTitleEdt.setText("");
					// A new timer starts with scene selected as its type.
					layout_clock_typescene.setSelected(true);
					layout_clock_typedevice.setSelected(false);
					for (CheckBox checkbox : weekdayChb) {
						checkbox.setChecked(false);
					}
					mDayChb.setChecked(false);
					// Reset last, after the setText and setChecked calls above have run their
					// listeners, so the form starts with no field counted as done.
					clickNum = 0;
					changeView();
					break;
				case R.id.btn_clock_title:
					// Each section button passes its own number; clickAddArea closes whichever
					// section is open and opens the requested one only if it was closed, so a
					// second tap closes it.
					clickAddArea(1);
					break;
				case R.id.btn_clock_time:
					clickAddArea(2);
					break;
				case R.id.btn_clock_date:
					clickAddArea(3);
					break;
				case R.id.btn_clock_type:
					clickAddArea(4);
					break;
				case R.id.btn_clock_scene:
					layout_clock_typescene.setSelected(true);
					layout_clock_typedevice.setSelected(false);
					// sceneType 1 tells the confirm button to commit a scene from the picker.
					sceneType = 1;
					positionSelect = -1;
					linear_clock_plus.setVisibility(View.GONE);
					linear_clock_scene.setVisibility(View.VISIBLE);
					btn_mediaactionbar_right.setVisibility(View.GONE);
					text_clock_sceneSelect.setText(R.string.clock_text_select_scene);
					mTypeContentTxt.setText(R.string.clock_text_model_scene);
					text_clock_area_curr.setText("");
					text_clock_device_curr.setText("");
					text_clock_order_curr.setText("");
					// 展示布景列表
					sceneAdapter.setSelectedPosition(positionSelect);
					sceneAdapter.notifyDataSetInvalidated();
					// Scene names come from the local database; their order must match
					// getAllSceneIds, which the confirm step indexes with the same position.
					sceneAdapter.dataChanged(DBDataHelper.instance().getAllSceneNames());
					break;
				case R.id.btn_clock_device:
					layout_clock_typescene.setSelected(false);
					layout_clock_typedevice.setSelected(true);
					linear_clock_plus.setVisibility(View.VISIBLE);
					positionSelect = -1;
					mTypeContentTxt.setText(R.string.clock_text_model_device);
					// Device mode stores a command ID in place of a scene ID.
					typeId = 1;
					text_clock_scene.setText("");
					clickAddArea(5);
					// If the area section is now open, an earlier scene pick no longer counts, so
					// bit 8 is cleared until a command is chosen.
					if (mAreaLayout.getVisibility() == View.VISIBLE) {
						clickNum = clickNum & (7);
						checkAddBtnEnable();
					}
					break;
				case R.id.btn_clock_area:
					clickAddArea(5);
					break;
				case R.id.btn_clock_area_curr:
					// 展示区域列表
					positionSelect = -1;
					sceneType = 2;
					linear_clock_plus.setVisibility(View.GONE);
					linear_clock_scene.setVisibility(View.VISIBLE);
					btn_mediaactionbar_right.setVisibility(View.GONE);
					text_clock_sceneSelect.setText(R.string.clock_text_select_area);
					sceneAdapter.setSelectedPosition(positionSelect);
					sceneAdapter.notifyDataSetInvalidated();
					sceneAdapter.dataChanged(DBDataHelper.instance().getAllAreaName());
					break;
				case R.id.btn_clock_device_cur:
					// 展示设备列表
					if ("" != currArea) {
						positionSelect = -1;
						sceneType = 3;
						linear_clock_plus.setVisibility(View.GONE);
						linear_clock_scene.setVisibility(View.VISIBLE);
						btn_mediaactionbar_right.setVisibility(View.GONE);
						text_clock_sceneSelect.setText(R.string.clock_text_select_device);
						// 获取当前区域下的设备
						stringList.clear();
						// Area names map to IDs through areaList; if several share a name the last
						// match wins, and with no match areaID keeps its previous value.
						for (int i = 0; i < areaList.size(); i++) {
							if (areaList.get(i).getAreaName().equalsIgnoreCase(currArea)) {
								areaID = areaList.get(i).getAreaID();
							}
						}
						// Device names under that area ID fill stringList, which the confirm step
						// reads by position.
						for (DeviceModelAll model : DBDataHelper.instance().devices) {
							if (model.getAreaID() == areaID) {
								stringList.add(model.getDeviceName());
							}
						}
						sceneAdapter.setSelectedPosition(-1);
						sceneAdapter.notifyDataSetInvalidated();
						sceneAdapter.dataChanged(stringList);
					} else {
						sendMyToast(R.string.clock_toast_model_area);
					}

					break;
				case R.id.btn_clock_order_cur:
					// 展示控制码列表
					if ("" != currDevice) {
						positionSelect = -1;
						sceneType = 4;
						linear_clock_plus.setVisibility(View.GONE);
						linear_clock_scene.setVisibility(View.VISIBLE);
						btn_mediaactionbar_right.setVisibility(View.GONE);
						text_clock_sceneSelect.setText(R.string.clock_text_select_command);
						// 获取当前设备下的控制码
						stringList.clear();
						commandList.clear();
						int id = -1;
						// Finds the device ID by name, the last match winning; with no match id
						// stays -1.
						for (DeviceModelAll model : DBDataHelper.instance().devices) {
							if (model.getDeviceName().equalsIgnoreCase(currDevice)) {
								id = model.getId();
							}
						}
						// Labels and IDs are added together so one index refers to the same
						// command in both lists.
						for (CommandModel model : DBDataHelper.instance().commands) {
							if (model.getDeviceID() == id) {
								stringList.add(model.getCommandDisName());
								commandList.add(model.getId());
							}
						}
						sceneAdapter.setSelectedPosition(-1);
						sceneAdapter.notifyDataSetInvalidated();
						sceneAdapter.dataChanged(stringList);
					} else {
						sendMyToast(R.string.clock_toast_model_device);
					}

					break;
				case R.id.btn_clock_edit:
					// Edit mode turns on row swiping, which reveals the delete action, and lets a
					// row tap open that timer in the form.
					if (isEdit) {
						isEdit = false;
						btn_clock_listview.setHorizontalScrollEnable(false);
					} else {
						isEdit = true;
						btn_clock_listview.setHorizontalScrollEnable(true);
					}
					btn_clock_edit.setSelected(isEdit);
					break;
				case R.id.btn_clock_sceneselect:
					linear_clock_plus.setVisibility(View.VISIBLE);
					linear_clock_scene.setVisibility(View.GONE);
					btn_mediaactionbar_right.setVisibility(View.VISIBLE);
					// Commits the picker choice by sceneType; with positionSelect at -1 only the
					// scene case reacts, clearing bit 8 when no scene is shown.
					if (sceneType == 1) {
						typeId = 2;
						mAreaLayout.setVisibility(View.GONE);
						if (positionSelect != -1) {
							String content = DBDataHelper.instance().getAllSceneNames().get(positionSelect);
							functionId = DBDataHelper.instance().getAllSceneIds().get(positionSelect);
							text_clock_scene.setText(content);
							// A negative ID is not counted as a chosen scene.
							if (functionId >= 0) {
								clickNum = clickNum | (8);
							} else {
								clickNum = clickNum & (7);
							}
							checkAddBtnEnable();
						} else {
							if (text_clock_scene.getText().toString().isEmpty()) {
								clickNum = clickNum & (7);
								checkAddBtnEnable();
							}
						}
					} else if (sceneType == 2) {
						if (positionSelect != -1) {
							currArea = DBDataHelper.instance().getAllAreaName().get(positionSelect);
							text_clock_area_curr.setText(currArea);
							text_clock_device_curr.setText("");
							text_clock_order_curr.setText("");
							// A new area clears the device and command shown, so the command bit
							// is cleared until a new command is chosen.
							clickNum = clickNum & (7);
							checkAddBtnEnable();
						}
					} else if (sceneType == 3) {
						if (positionSelect != -1) {
							// Guards against a position beyond the list filled for this picker.
							if (positionSelect < stringList.size()) {
								currDevice = stringList.get(positionSelect);
								text_clock_device_curr.setText(currDevice);
							}
							text_clock_order_curr.setText("");
							clickNum = clickNum & (7);
							checkAddBtnEnable();
						}
					} else if (sceneType == 4) {
						if (positionSelect != -1) {
							if (positionSelect < stringList.size()) {
								currCommand = stringList.get(positionSelect);
								currCommandId = commandList.get(positionSelect);
								text_clock_order_curr.setText(currCommand);
								// Example: picking a command with ID 12 while bits 1, 2 and 4 are
								// set gives 7 | 8 = 15 and enables the button.
								if (currCommandId >= 0) {
									clickNum = clickNum | (8);
								} else {
									clickNum = clickNum & (7);
								}
								checkAddBtnEnable();
							}
						}
					}
					break;
				case R.id.btn_mediaactionbar_right:
					// Disabled until the handler gets a reply, so repeated taps send one request.
					btn_mediaactionbar_right.setEnabled(false);
					// flag is 0 only after a list row was tapped in edit mode.
					if (flag == 0) {
						editClock();
					} else {
						addClock();
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Switches from the list to the form and labels the submit button for edit or add; its
	 * listener is set each time the form opens.
	 */
	private void changeView() {
		linear_clock_mainview.setVisibility(View.GONE);
		linear_clock_plus.setVisibility(View.VISIBLE);
		mActionBarRight.setVisibility(View.GONE);
		btn_mediaactionbar_right.setVisibility(View.VISIBLE);
		if (flag == 0) {
			btn_mediaactionbar_right.setText(R.string.clock_button_edit);
		} else {
			btn_mediaactionbar_right.setText(R.string.clock_button_add);
		}
		btn_mediaactionbar_right.setOnClickListener(clickListener);
	}

	/**
	 * Returns to the list, hides the submit button and closes any open form section, since
	 * clickAddArea(0) opens nothing.
	 */
	private void changeBackView() {
		linear_clock_mainview.setVisibility(View.VISIBLE);
		linear_clock_plus.setVisibility(View.GONE);
		mActionBarRight.setVisibility(View.VISIBLE);
		btn_mediaactionbar_right.setVisibility(View.GONE);
		clickAddArea(0);
	}

	/**
	 * A tap on the timer list opens that timer for editing, in edit mode only; a tap on the picker
	 * list just marks the row, and the confirm button commits it.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			switch (adapterView.getId()) {
				case R.id.btn_clock_listview:
					if (isEdit) {
						flag = 0;
						changeView();
						model = clockModels.get(position);
						timerid = model.getId();
						showCurrClock(model);
					}
					break;
				case R.id.listview_clock_scene:
					positionSelect = position;
					sceneAdapter.setSelectedPosition(position);
					sceneAdapter.notifyDataSetInvalidated();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Keeps the daily box and the weekday boxes mutually exclusive and keeps bit 4 in step with
	 * whether any box is checked.
	 */
	private CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			if (compoundButton.isChecked()) {
				switch (compoundButton.getId()) {
					case R.id.chb_mon:
					case R.id.chb_tues:
					case R.id.chb_wed:
					case R.id.chb_thur:
					case R.id.chb_fri:
					case R.id.chb_sat:
					case R.id.chb_sun:
						// setChecked(false) here runs this listener again for the daily box, which
						// only recomputes bit 4.
						mDayChb.setChecked(false);
						break;
					case R.id.chb_day:
						mMonChb.setChecked(false);
						mTuesChb.setChecked(false);
						mWedChb.setChecked(false);
						mThurChb.setChecked(false);
						mFriChb.setChecked(false);
						mSatChb.setChecked(false);
						mSunChb.setChecked(false);
						break;
					default:
						break;
				}
			}
			// Example: unchecking the only checked box leaves none checked, so 15 & 11 = 11 and
			// the button is disabled.
			if (mMonChb.isChecked() || mTuesChb.isChecked() || mWedChb.isChecked() || mThurChb.isChecked()
				|| mFriChb.isChecked() || mSatChb.isChecked() || mSunChb.isChecked() || mDayChb.isChecked()) {
				clickNum = clickNum | (4);
			} else {
				clickNum = clickNum & (11);
			}
			checkAddBtnEnable();
		}
	};

	/**
	 * Finds every view, links each weekday box to its day code and wires the listeners; it runs
	 * before getTimer because the handler and adapters use these fields.
	 */
	private void initView() {
		btn_clock_edit = (Button) findViewById(R.id.btn_clock_edit);
		btn_clock_plus = (Button) findViewById(R.id.btn_clock_plus);
		btn_clock_device = (Button) findViewById(R.id.btn_clock_device);
		btn_clock_area_curr = (Button) findViewById(R.id.btn_clock_area_curr);
		btn_clock_device_cur = (Button) findViewById(R.id.btn_clock_device_cur);
		btn_clock_order_cur = (Button) findViewById(R.id.btn_clock_order_cur);
		btn_clock_listview = (SwipeListView) findViewById(R.id.btn_clock_listview);
		listview_clock_scene = (ListView) findViewById(R.id.listview_clock_scene);
		linear_clock_plus = (LinearLayout) findViewById(R.id.linear_clock_plus);
		linear_clock_mainview = (LinearLayout) findViewById(R.id.linear_clock_mainview);
		linear_clock_scene = (LinearLayout) findViewById(R.id.linear_clock_scene);
		layout_clock_typescene = (LinearLayout) findViewById(R.id.layout_clock_typescene);
		layout_clock_typedevice = (LinearLayout) findViewById(R.id.layout_clock_typedevice);
		text_clock_device = (TextView) findViewById(R.id.text_clock_device);
		text_clock_scene = (TextView) findViewById(R.id.text_clock_scene);
		text_clock_sceneSelect = (TextView) findViewById(R.id.text_clock_sceneselect);
		text_clock_area_curr = (TextView) findViewById(R.id.text_clock_area_curr);
		text_clock_device_curr = (TextView) findViewById(R.id.text_clock_device_curr);
		text_clock_order_curr = (TextView) findViewById(R.id.text_clock_order_curr);
		mTitleBtn = (Button) findViewById(R.id.btn_clock_title);
		mTitleTxt = (TextView) findViewById(R.id.lbl_clock_title);
		mTitleContentTxt = (TextView) findViewById(R.id.lbl_clock_title_content);
		mTitleLayout = (FrameLayout) findViewById(R.id.layout_clock_title);
		mTitleEdt = (EditText) findViewById(R.id.edit_clock_title);
		mDateBtn = (Button) findViewById(R.id.btn_clock_date);
		mDateTxt = (TextView) findViewById(R.id.lbl_clock_date);
		mDateContentTxt = (TextView) findViewById(R.id.lbl_clock_date_content);
		mDateLayout = (FrameLayout) findViewById(R.id.layout_clock_date);
		mMonChb = (CheckBox) findViewById(R.id.chb_mon);
		mTuesChb = (CheckBox) findViewById(R.id.chb_tues);
		mWedChb = (CheckBox) findViewById(R.id.chb_wed);
		mThurChb = (CheckBox) findViewById(R.id.chb_thur);
		mFriChb = (CheckBox) findViewById(R.id.chb_fri);
		mSatChb = (CheckBox) findViewById(R.id.chb_sat);
		mSunChb = (CheckBox) findViewById(R.id.chb_sun);
		mDayChb = (CheckBox) findViewById(R.id.chb_day);
		weekdayChb.add(mMonChb);
		weekdayChb.add(mTuesChb);
		weekdayChb.add(mWedChb);
		weekdayChb.add(mThurChb);
		weekdayChb.add(mFriChb);
		weekdayChb.add(mSatChb);
		weekdayChb.add(mSunChb);
		// Codes 1 to 7 in Monday-to-Sunday order, the same order as weekdayChb.
		weekdayArray.add("1");
		weekdayArray.add("2");
		weekdayArray.add("3");
		weekdayArray.add("4");
		weekdayArray.add("5");
		weekdayArray.add("6");
		weekdayArray.add("7");
		mMonChb.setOnCheckedChangeListener(checkedChangeListener);
		mTuesChb.setOnCheckedChangeListener(checkedChangeListener);
		mWedChb.setOnCheckedChangeListener(checkedChangeListener);
		mThurChb.setOnCheckedChangeListener(checkedChangeListener);
		mFriChb.setOnCheckedChangeListener(checkedChangeListener);
		mSatChb.setOnCheckedChangeListener(checkedChangeListener);
		mSunChb.setOnCheckedChangeListener(checkedChangeListener);
		mDayChb.setOnCheckedChangeListener(checkedChangeListener);
		mTimeBtn = (Button) findViewById(R.id.btn_clock_time);
		mTimeTxt = (TextView) findViewById(R.id.lbl_clock_time);
		mTimeContentTxt = (TextView) findViewById(R.id.lbl_clock_time_content);
		mTimeLayout = (FrameLayout) findViewById(R.id.layout_clock_time);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		// 24-hour view, so the hour read back is 0 to 23 as sent to the server.
		mTimePicker.setIs24HourView(true);
		TimeListener times = new TimeListener();
		mTimePicker.setOnTimeChangedListener(times);
		mTypeBtn = (Button) findViewById(R.id.btn_clock_type);
		mTypeTxt = (TextView) findViewById(R.id.lbl_clock_type);
		mTypeContentTxt = (TextView) findViewById(R.id.lbl_clock_type_content);
		mTypeLayout = (LinearLayout) findViewById(R.id.layout_clock_type);
		mAreaBtn = (Button) findViewById(R.id.btn_clock_area);
		mAreaTxt = (TextView) findViewById(R.id.lbl_clock_area);
		mAreaContentTxt = (TextView) findViewById(R.id.lbl_clock_area_content);
		mAreaLayout = (LinearLayout) findViewById(R.id.layout_clock_area);
		btn_clock_scene = (Button) findViewById(R.id.btn_clock_scene);
		btn_clock_sceneselect = (Button) findViewById(R.id.btn_clock_sceneselect);
		relative_clock_nodata = (RelativeLayout) findViewById(R.id.relative_clock_nodata);
		scroll_clock_plus = (ScrollView) findViewById(R.id.scroll_clock_plus);
		mSpaceTitle = findViewById(R.id.view_clock_space_title);
		mSpaceDate = findViewById(R.id.view_clock_space_date);
		mSpaceType = findViewById(R.id.view_clock_space_type);
		mTitleBtn.setOnClickListener(clickListener);
		mDateBtn.setOnClickListener(clickListener);
		mTimeBtn.setOnClickListener(clickListener);
		mTypeBtn.setOnClickListener(clickListener);
		mAreaBtn.setOnClickListener(clickListener);
		btn_clock_edit.setOnClickListener(clickListener);
		btn_clock_plus.setOnClickListener(clickListener);
		btn_clock_scene.setOnClickListener(clickListener);
		btn_clock_sceneselect.setOnClickListener(clickListener);
		btn_clock_device.setOnClickListener(clickListener);
		btn_clock_area_curr.setOnClickListener(clickListener);
		btn_clock_device_cur.setOnClickListener(clickListener);
		btn_clock_order_cur.setOnClickListener(clickListener);
		mTitleEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Bit 1 follows the title text: set when it is non-empty, cleared with & 14 when
				// it is empty.
				if (!mTitleEdt.getText().toString().isEmpty()) {
					clickNum = clickNum | (1);
				} else {
					clickNum = clickNum & (14);
				}
				checkAddBtnEnable();
			}
		});
		// Swiping stays off until edit mode is turned on.
		btn_clock_listview.setHorizontalScrollEnable(false);
		// The picker starts empty; each picker button fills it with the names for its sceneType.
		sceneAdapter = new ClockSceneAdapter(getApplicationContext(), new ArrayList<String>());
		listview_clock_scene.setAdapter(sceneAdapter);
		listview_clock_scene.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 将已有定时的资料填入编辑界面
	 */
	private void showCurrClock(ClockParamModel model) {
		// Setting the title text also runs the title watcher, and the day boxes below run their
		// listener; the mask they build is overwritten at the end of this method.
		mTitleContentTxt.setText(model.getName());
		mTitleEdt.setText(model.getName());
		// Type 1 is a device command and 2 a scene, as in typeId; another value leaves the type
		// fields as they were.
		typeId = Integer.parseInt(model.getType());
		if (typeId == 1) {
			layout_clock_typescene.setSelected(false);
			layout_clock_typedevice.setSelected(true);
			currCommandId = Integer.parseInt(model.getFunctionid());
			mTypeContentTxt.setText(R.string.clock_text_model_device);
			int deviceId = 0;
			// Walks back from the stored command ID to its device and then its area so all three
			// picker labels can be shown; if the command is missing, deviceId stays 0.
			for (CommandModel commandModel : DBDataHelper.instance().commands) {
				if (commandModel.getId() == currCommandId) {
					deviceId = commandModel.getDeviceID();
					currCommand = commandModel.getCommandDisName();
					text_clock_order_curr.setText(currCommand);
				}
			}
			for (DeviceModelAll deviceModel : DBDataHelper.instance().devices) {
				if (deviceModel.getId() == deviceId) {
					areaID = deviceModel.getAreaID();
					currDevice = deviceModel.getDeviceName();
					text_clock_device_curr.setText(currDevice);
				}
			}
			for (AreaModel areaModel : areaList) {
				if (areaModel.getAreaID() == areaID) {
					currArea = areaModel.getAreaName();
					text_clock_area_curr.setText(currArea);
				}
			}
		} else if (typeId == 2) {
			layout_clock_typescene.setSelected(true);
			layout_clock_typedevice.setSelected(false);
			functionId = Integer.parseInt(model.getFunctionid());
			mTypeContentTxt.setText(R.string.clock_text_model_scene);
			int index = 0;
			// Scene IDs and names share positions, so the index of the matching ID picks the name.
			for (int id : DBDataHelper.instance().getAllSceneIds()) {
				if (id == functionId) {
					String content = DBDataHelper.instance().getAllSceneNames().get(index);
					text_clock_scene.setText(content);
				}
				index++;
			}
		}
		execstyle = Integer.parseInt(model.getExecstyle());
		// Style 1 checks the daily box, whose listener unchecks the weekdays; any other style
		// parses the stored day codes.
		if (execstyle == 1) {
			// 按天
			mDateContentTxt.setText(R.string.clock_date_day);
			mDayChb.setChecked(true);
		} else {
			// 按星期
			String date = model.getExecdate();
			mDateContentTxt.setText(date);
			// 先清掉上一个定时留下的星期勾选
			for (CheckBox checkbox : weekdayChb) {
				checkbox.setChecked(false);
			}
			// Longer values are comma lists such as "1,3", which tick Monday and Wednesday; a
			// single character is matched as one code.
			if (date.length() > 1) {
				String[] array = date.split(",");
				for (int i = 0; i < array.length; i++) {
					String dateStr = array[i];
					for (int j = 0; j < weekdayArray.size(); j++) {
						if (weekdayArray.get(j).equalsIgnoreCase(dateStr)) {
							weekdayChb.get(j).setChecked(true);
						}
					}
				}
			} else {
				for (int i = 0; i < weekdayArray.size(); i++) {
					if (weekdayArray.get(i).equalsIgnoreCase(date)) {
						weekdayChb.get(i).setChecked(true);
					}
				}
			}
		}
		String currtime = model.getExecTime();
		mTimeContentTxt.setText(currtime);
		// The stored time splits at the first colon, e.g. "07:30" gives hour 7 and minute 30 for
		// the picker.
		String hour = currtime.substring(0, currtime.indexOf(":"));
		String min = currtime.substring(currtime.indexOf(":") + 1, currtime.length());
		mTimePicker.setCurrentHour(Integer.parseInt(hour));
		mTimePicker.setCurrentMinute(Integer.parseInt(min));
		// An existing timer has every field filled, so in edit mode all four bits are set at once.
		if (flag == 0) {
			clickNum = 15;
			btn_mediaactionbar_right.setEnabled(true);
		} else {
			clickNum = 0;
			btn_mediaactionbar_right.setEnabled(false);
		}
	}

	/**
	 * Asks the controller to delete one timer by ID; message 82 on success reloads the list, and
	 * -1 after a parameter error, a parse error or a network failure only closes the dialog.
	 */
	private void deleteClock(String timerid) {
		StringBuilder param = new StringBuilder();
		param.append("?timerid=").append(timerid);
		// A new dialog is made for each request, and the handler dismisses whichever one is
		// current.
		loading = new LoadingDialog(mContext);
		loading.setLoadText(R.string.dialog_load_delete);
		loading.show();
		HttpUtil.get(TApplication.getIP(), "delTimer", param.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					String message = object.getString("message");
					if ("success".equalsIgnoreCase(message)) {
						handler.sendEmptyMessage(82);
					} else if ("parameters error".equalsIgnoreCase(message)) {
						sendMyToast(R.string.error_delete);
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e) {
					sendMyToast(R.string.error_json);
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(-1);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/** 点击edit的时候 */
	private void editClock() {
		// Without the daily box, the codes of the checked weekdays are joined with commas in
		// Monday-to-Sunday order, e.g. Monday and Wednesday give "1,3"; a daily timer sends all
		// seven codes.
		if (!mDayChb.isChecked()) {
			// 表示按星期
			execstyle = 2;
			StringBuilder datesbBuilder = new StringBuilder();
			// isFirst turns true after the first code is written, so commas go only between codes.
			boolean isFirst = false;
			for (int i = 0; i < weekdayArray.size(); i++) {
				if (weekdayChb.get(i).isChecked()) {
					if (isFirst) {
						datesbBuilder.append(",");
					}
					isFirst = true;
					datesbBuilder.append(weekdayArray.get(i));
				}
			}

			execdate = datesbBuilder.toString();
		} else {
			// 表示按天
			execstyle = 1;
			execdate = "1,2,3,4,5,6,7";
		}
		StringBuilder param = new StringBuilder();
		// The title is URI-encoded; the function ID is the command ID for type 1 and the scene ID
		// otherwise, and hour and minute are read from the picker, not from the time label.
		param.append("?timerid=").append(timerid).append("&").append("name=").append(Uri.encode(mTitleEdt.getText().toString().trim()))
			.append("&").append("type=").append(typeId).append("&").append("functionid=")
			.append(typeId == 1 ? String.valueOf(currCommandId) : String.valueOf(functionId)).append("&").append("execstyle=")
			.append(execstyle).append("&").append("execdate=").append(execdate).append("&").append("hour=")
			.append(mTimePicker.getCurrentHour()).append("&").append("minute=").append(mTimePicker.getCurrentMinute()).append("&")
			.append("imgico=test.png");
		loading = new LoadingDialog(mContext);
		loading.setLoadText(R.string.dialog_load_edit);
		loading.show();
		HttpUtil.get(TApplication.getIP(), "editTimer", param.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					String message = object.getString("message");
					if ("success".equalsIgnoreCase(message)) {
						handler.sendEmptyMessage(70);
					} else if ("parameters error".equalsIgnoreCase(message)) {
						sendMyToast(R.string.error_edit);
						handler.sendEmptyMessage(-1);
						changeBackView();
					}

				} catch (JSONException e) {
					sendMyToast(R.string.error_json);
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(-1);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Builds the same query as editClock but without a timer ID and sends it as a new timer;
	 * message 60 on success returns to the list and reloads it.
	 */
	private void addClock() {
		if (!mDayChb.isChecked()) {
			// 表示按星期
			execstyle = 2;
			StringBuilder datesbBuilder = new StringBuilder();
			boolean isFirst = false;
			for (int i = 0; i < weekdayArray.size(); i++) {
				if (weekdayChb.get(i).isChecked()) {
					if (isFirst) {
						datesbBuilder.append(",");
					}
					isFirst = true;
					datesbBuilder.append(weekdayArray.get(i));
				}
			}

			execdate = datesbBuilder.toString();
		} else {
			// 表示按天
			execstyle = 1;
			// A daily timer is sent here with an empty execdate, while editClock sends all seven
			// codes.
			execdate = "";
		}
		StringBuilder param = new StringBuilder();
		param.append("?name=").append(Uri.encode(mTitleEdt.getText().toString().trim())).append("&").append("type=").append(typeId).append("&")
			.append("functionid=").append(typeId == 1 ? String.valueOf(currCommandId) : String.valueOf(functionId)).append("&")
			.append("execstyle=").append(execstyle).append("&").append("execdate=").append(execdate).append("&").append("hour=")
			.append(mTimePicker.getCurrentHour()).append("&").append("minute=").append(mTimePicker.getCurrentMinute()).append("&")
			.append("imgico=test.png");
		loading = new LoadingDialog(mContext);
		loading.setLoadText(R.string.dialog_load_send);
		loading.show();
		HttpUtil.get(TApplication.getIP(), "addTimer", param.toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					String message = object.getString("message");

					if ("success".equalsIgnoreCase(message)) {
						handler.sendEmptyMessage(60);
					} else if ("parameters error".equalsIgnoreCase(message)) {
						sendMyToast(R.string.error_add);
						handler.sendEmptyMessage(-1);
						changeBackView();
					}

				} catch (JSONException e) {
					sendMyToast(R.string.error_json);
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				handler.sendEmptyMessage(-1);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Works the form sections as an accordion: each open section is closed and its summary label
	 * updated, and the section for num opens only if it was closed. num 0 closes everything; 4 and
	 * 5 both reach the type section.
	 */
	private void clickAddArea(int num) {
		if (mTitleLayout.getVisibility() == View.VISIBLE) {
			mTitleLayout.setVisibility(View.GONE);
			mSpaceTitle.setVisibility(View.VISIBLE);
			mTitleContentTxt.setText(mTitleEdt.getText().toString());
			// Hides the keyboard once the title editor closes.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mTitleEdt.getWindowToken(), 0);
			}
		} else {
			if (num == 1) {
				mTitleLayout.setVisibility(View.VISIBLE);
				mSpaceTitle.setVisibility(View.GONE);
			}
		}

		if (mTimeLayout.getVisibility() == View.VISIBLE) {
			mTimeLayout.setVisibility(View.GONE);
			int hour = mTimePicker.getCurrentHour();
			int minute = mTimePicker.getCurrentMinute();
			// Closing the time section is what marks the time as set: e.g. 9:05 is shown as
			// "09:05" and bit 2 is set.
			mTimeContentTxt.setText(new StringBuilder().append(padTwoDigits(hour)).append(":").append(padTwoDigits(minute)));
			clickNum = clickNum | (2);
			checkAddBtnEnable();
		} else {
			if (num == 2) {
				mTimeLayout.setVisibility(View.VISIBLE);
			}
		}

		if (mDateLayout.getVisibility() == View.VISIBLE) {
			mDateLayout.setVisibility(View.GONE);
			mSpaceDate.setVisibility(View.VISIBLE);
			hideDate();
		} else {
			if (num == 3) {
				mDateLayout.setVisibility(View.VISIBLE);
				mSpaceDate.setVisibility(View.GONE);
			}
		}

		if (mAreaLayout.getVisibility() == View.VISIBLE) {
			mAreaLayout.setVisibility(View.GONE);
			mTypeLayout.setVisibility(View.GONE);
			mSpaceType.setVisibility(View.VISIBLE);
		} else {
			// With the type section open, device mode widens it to show the area section, and a
			// scene type closes it.
			if (mTypeLayout.getVisibility() == View.VISIBLE) {
				if (typeId == 1) {
					mAreaLayout.setVisibility(View.VISIBLE);
					scrollToBottom(scroll_clock_plus, linear_clock_plus);
				} else {
					mTypeLayout.setVisibility(View.GONE);
					mSpaceType.setVisibility(View.VISIBLE);
				}
			} else {
				// Opening the type section in device mode also shows the area section at once and
				// scrolls it into view.
				if (num == 5 || num == 4) {
					mTypeLayout.setVisibility(View.VISIBLE);
					mSpaceType.setVisibility(View.GONE);
					if (typeId == 1) {
						mAreaLayout.setVisibility(View.VISIBLE);
						scrollToBottom(scroll_clock_plus, linear_clock_plus);
					}
				}
			}
		}
	}

	/**
	 * The submit button is enabled only when all four bits of clickNum are set.
	 */
	private void checkAddBtnEnable() {
		if (clickNum == 15) {
			btn_mediaactionbar_right.setEnabled(true);
		} else {
			btn_mediaactionbar_right.setEnabled(false);
		}
	}

	/**
	 * The time is read from the picker when the time section closes, so this listener does
	 * nothing.
	 */
	class TimeListener implements TimePicker.OnTimeChangedListener {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		}
	}

	/**
	 * Writes the chosen days into the date summary: checked weekdays become codes with a leading
	 * comma each, e.g. Tuesday and Friday build ",2,5", cut to "2,5"; a checked daily box replaces
	 * this with the daily label.
	 */
	private void hideDate() {
		String dateString = "";
		if (mMonChb.isChecked()) {
			dateString = dateString + ",1";
		}
		if (mTuesChb.isChecked()) {
			dateString = dateString + ",2";
		}
		if (mWedChb.isChecked()) {
			dateString = dateString + ",3";
		}
		if (mThurChb.isChecked()) {
			dateString = dateString + ",4";
		}
		if (mFriChb.isChecked()) {
			dateString = dateString + ",5";
		}
		if (mSatChb.isChecked()) {
			dateString = dateString + ",6";
		}
		if (mSunChb.isChecked()) {
			dateString = dateString + ",7";
		}
		if (dateString.length() > 0) {
			dateString = dateString.substring(1);
		}
		if (mDayChb.isChecked()) {
			dateString = getResources().getString(R.string.clock_date_day);
		}
		mDateContentTxt.setText(dateString);
	}

	/**
	 * ID of the timer waiting for delete confirmation; "a" marks that there is none.
	 */
	public String deleteTimerId = "a";

	/**
	 * Example: 7 gives "07" and 12 gives "12"; used for the time summary.
	 */
	private String padTwoDigits(int num) {
		return (num >= 10) ? String.valueOf(num) : "0" + String.valueOf(num);
	}

	/**
	 * Confirming posts message 81, which deletes deleteTimerId; cancel just closes the dialog.
	 */
	protected void createDeleteDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.dialog_delete_confirm)
			.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(81);
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	public void onBackPressed() {
		// Back steps out one level: from the picker to the form, from the form to the list, and
		// from the list out of the activity.
		if (linear_clock_scene.getVisibility() == View.VISIBLE) {
			linear_clock_plus.setVisibility(View.VISIBLE);
			linear_clock_scene.setVisibility(View.GONE);
			btn_mediaactionbar_right.setVisibility(View.VISIBLE);
			if (mAreaLayout.getVisibility() == View.VISIBLE) {
				scrollToBottom(scroll_clock_plus, linear_clock_plus);
			}
		} else if (linear_clock_plus.getVisibility() == View.VISIBLE) {
			linear_clock_plus.setVisibility(View.GONE);
			linear_clock_mainview.setVisibility(View.VISIBLE);
			// changeBackView also closes any open form section.
			changeBackView();
		} else {
			finish();
		}
	}

	/**
	 * Posts the scroll to the main looper, so it runs after the current event has been handled,
	 * not at once.
	 */
	public static void scrollToBottom(final View scroll, final View inner) {
		final Handler mHandler = new Handler();

		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				// Lines the bottom of inner up with the bottom of scroll: e.g. inner 1200 px tall
				// in an 800 px view gives offset 400; content shorter than the view gives a
				// negative offset, clamped to 0.
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0) {
					offset = 0;
				}

				scroll.scrollTo(0, offset);
			}
		});
	}

}
